/*
 * Analyzer bound to IdCardOcrResult. The manager keys it under that class, which it reads from the
 * type argument given in the extends clause.
 */
package com.sydanex.framework.ocr.analyzer;

import com.sydanex.framework.ocr.core.AbstractOcrResultAnalyzer;
import com.sydanex.framework.ocr.core.OcrResult;
import com.sydanex.framework.ocr.model.IdCardOcrResult;

public class IdCardOcrResultAnalyzer extends AbstractOcrResultAnalyzer<IdCardOcrResult> {

	@Override
	public IdCardOcrResult analyze2ModelResult(OcrResult originalResult) {
		return null;
	}

}
