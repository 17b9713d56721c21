package com.sydanex.framework.ocr;

import com.sydanex.framework.ocr.core.OcrResult;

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

		// clz is varargs, so callers may omit it. Model classes are listed in
		// SystemOcrResultModelEnum.
		return null;
	}
	
	/**
	 * 从文件进行图片的Orc识别，将图片转换为文字对象
	 * @param imgPath
	 * @param clz 识别对象类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OcrResult> T ocrImagePath(String imgPath, Class<T>... clz) {
		
		return null;
	}

	
	/**
	 * 对base64格式图片进行Orc识别，将图片转换为文字对象
	 * @param imgBase64 base64格式图片
	 * @param clz 识别对象类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OcrResult> T ocrImageBase64(String imgBase64, Class<T>... clz) {
		
		return null;
	}

}
