package com.sydanex.framework.ocr.core;

import com.sydanex.framework.ocr.model.IdCardOcrResult;

/**
 * ocr解析后的model枚举
 *
 */
public abstract class SystemOcrResultModelEnum {

	/**
	 * 系统识别结果对象,代表不做具体的对象处理
	 */
	public static Class<OcrResult> defaultModel = OcrResult.class;
	
	/**
	 * 身份证识别结果对象
	 */
	public static Class<IdCardOcrResult> idCard = IdCardOcrResult.class;
	
}
