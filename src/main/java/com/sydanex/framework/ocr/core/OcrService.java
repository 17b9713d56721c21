package com.sydanex.framework.ocr.core;

/**
 * Each method returns the raw OcrResult, which is the input that analyze2ModelResult takes.
 */
public interface OcrService {

	/**
	 * 进行图片的Orc识别，将图片转换为文字对象
	 * 
	 * @param imgBytes
	 */
	OcrResult ocrImage(byte[] imgBytes);

	/**
	 * 从文件进行图片的Orc识别，将图片转换为文字对象
	 * 
	 * @param imgPath
	 */
	OcrResult ocrImagePath(String imgPath);
	
	/**
	 * 对base64格式图片进行Orc识别，将图片转换为文字对象
	 * 
	 * @param base64
	 */
	OcrResult ocrImageBase64(String base64);
}
