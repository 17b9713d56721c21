/*
 * Static registry mapping each OCR model class to the analyzer that produces it. The default and
 * ID-card analyzers are registered when the class loads. Further analyzers can be added later
 * through register, and getAnalyzer looks one up by exact class.
 */
package com.sydanex.framework.ocr.core;

import com.sydanex.framework.ocr.analyzer.DefaultOcrResultAnalyzer;
import com.sydanex.framework.ocr.analyzer.IdCardOcrResultAnalyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * ocr结果解析器管理器：根据<class>从注册表（解析器集合）中进行匹配
 * <p>为加快查询，将不同图片结果按class为key，提供分类的handler执行
 *
 */
public final class OcrResultAnalyzerManager {
	
	
	private static Map<Class<? extends OcrResult>,AbstractOcrResultAnalyzer<? extends OcrResult>> ocrResultAnalyzerMapper;
	
	static {
		ocrResultAnalyzerMapper = new HashMap<Class<? extends OcrResult>, AbstractOcrResultAnalyzer<? extends OcrResult>>(0);
		
		//注册默认的handler
		register(new DefaultOcrResultAnalyzer());
		
		//注册大家所需要的handler
		register(new IdCardOcrResultAnalyzer());
		
	}
	
	/**
	 * 注册OCR解析器
	 * @param analyzer
	 */
	public static synchronized void register(AbstractOcrResultAnalyzer<? extends OcrResult> analyzer) {
		if(analyzer == null) {
			return;
		}
		// The key is the analyzer's resolved model class, and a second analyzer for the same class
		// replaces the first.
		ocrResultAnalyzerMapper.put(analyzer.getModelResultClass(), analyzer);
	}
	
	/**
	 * 根据需要所在的模型类对象获取相应的OCR解析器对象
	 * @param clz
	 */
	public static AbstractOcrResultAnalyzer<? extends OcrResult> getAnalyzer(Class<? extends OcrResult> clz){
		if(clz == null) {
			return null;
		}
		
		// The match is by exact class, not subtype, so an unregistered class yields null.
		return ocrResultAnalyzerMapper.get(clz);
	}

}
