package com.sydanex.framework.ocr.core;

/**
 * ocr原始识别结果，也是各解析结果模型的父类
 *
 */
public class OcrResult {

}
