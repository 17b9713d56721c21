/*
 * Static entry points that run OCR on an image given as bytes, a file path or base64 text. Each
 * delegates recognition to the OcrService bean and passes the raw result through analyze. analyze
 * asks OcrResultAnalyzerManager for the analyzer registered under the requested model class and
 * returns its converted result.
 */
package com.sydanex.framework.ocr;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.ocr.core.OcrResult;
import com.sydanex.framework.ocr.core.OcrResultAnalyzerManager;
import com.sydanex.framework.ocr.core.OcrService;
import com.sydanex.framework.ocr.core.SystemOcrResultModelEnum;

/**
 * OCR获取图片文字实用工具
 *
 */
public final class OcrUtils {

	/**
	 * 进行图片的Orc识别，将图片转换为文字对象
	 * @param imgBytes
	 * @param clz 识别对象类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OcrResult> T ocrImage(byte[] imgBytes, Class<T>... clz) {

		// The OcrService bean is fetched on every call rather than cached.
		return analyze(ServiceContext.getServiceByClass(OcrService.class).ocrImage(imgBytes), clz);
	}
	
	/**
	 * 从文件进行图片的Orc识别，将图片转换为文字对象
	 * @param imgPath
	 * @param clz 识别对象类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OcrResult> T ocrImagePath(String imgPath, Class<T>... clz) {
		return analyze(ServiceContext.getServiceByClass(OcrService.class).ocrImagePath(imgPath), clz);
	}

	
	/**
	 * 对base64格式图片进行Orc识别，将图片转换为文字对象
	 * @param imgBase64 base64格式图片
	 * @param clz 识别对象类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OcrResult> T ocrImageBase64(String imgBase64, Class<T>... clz) {
		return analyze(ServiceContext.getServiceByClass(OcrService.class).ocrImageBase64(imgBase64), clz);
	}

	// 按识别对象类（未给出时为OcrResult）取解析器解析原始识别结果
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T extends OcrResult> T analyze(OcrResult originalResult, Class<T>... clz) {
		// Only the first class argument is used and any extra ones are ignored. With none, the
		// default model OcrResult selects the default analyzer, which returns the raw result. Any
		// class that is given must have a registered analyzer, because the lookup result is used
		// directly.
		Class<? extends OcrResult> model = clz.length == 0 ? SystemOcrResultModelEnum.defaultModel : clz[0];
		return (T) OcrResultAnalyzerManager.getAnalyzer(model).analyze2ModelResult(originalResult);
	}

}
