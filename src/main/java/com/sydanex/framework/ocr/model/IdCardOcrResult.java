package com.sydanex.framework.ocr.model;

import com.sydanex.framework.ocr.core.OcrResult;

/**
 * 身份证识别结果对象
 *
 */
public class IdCardOcrResult extends OcrResult {

}
