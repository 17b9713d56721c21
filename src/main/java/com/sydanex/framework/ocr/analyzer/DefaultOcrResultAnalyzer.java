/*
 * Analyzer registered under OcrResult itself, the default model. It hands back the service's raw
 * result unchanged, so callers naming no model class receive it as is.
 */
package com.sydanex.framework.ocr.analyzer;

import com.sydanex.framework.ocr.core.AbstractOcrResultAnalyzer;
import com.sydanex.framework.ocr.core.OcrResult;

public final class DefaultOcrResultAnalyzer extends AbstractOcrResultAnalyzer<OcrResult> {

	@Override
	public OcrResult analyze2ModelResult(OcrResult originalResult) {
		// 默认将最原始的数据结果
		return originalResult;
	}

}
