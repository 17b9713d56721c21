/*
 * Base class for OCR analyzers, each converting a raw OcrResult into one model type. The model
 * class comes from the subclass's generic type argument: a reflective walk up the class chain
 * finds it, and the result is cached on first use. OcrResultAnalyzerManager uses that class as the
 * registry key.
 */
package com.sydanex.framework.ocr.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * orc结果解析器抽象类：扩展类需要继承该类
 *
 */
public abstract class AbstractOcrResultAnalyzer<T extends OcrResult> {

	/**
	 * Resolved lazily by getModelResultClass; it stays null until the first call.
	 */
	private Class<T> modelResultClass;

	/**
	 * 将最原始的orc进行扩展类进行解析
	 * 
	 * @param originalResult
	 */
	public abstract T analyze2ModelResult(OcrResult originalResult);

	Class<T> getModelResultClass() {
		if (modelResultClass == null) {
			modelResultClass = (Class<T>) getParameterizedType(this.getClass());
		}
		return modelResultClass;
	}

	/**
	 * Walks up from the concrete class. For IdCardOcrResultAnalyzer, the generic superclass is
	 * AbstractOcrResultAnalyzer<IdCardOcrResult>, so IdCardOcrResult is returned. If the argument
	 * is a type variable, as in a generic intermediate subclass, the walk moves up a level, and
	 * reaching AbstractOcrResultAnalyzer itself yields null.
	 */
	private Class<?> getParameterizedType(Class<?> clz) {
		Class<?> result = null;
		if (clz.equals(AbstractOcrResultAnalyzer.class)) {
			return result;
		}
        
        Type genType = clz.getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
        	
        	Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
        	if(params[0] instanceof TypeVariable) {
        		result = getParameterizedType(clz.getSuperclass());
        	}else {
        		Class<?> typeArgument = (Class<?>) params[0];
        		// A concrete argument that is not an OcrResult type, such as one belonging to an
        		// unrelated generic superclass, is skipped and the search continues upward.
        		if(OcrResult.class.isAssignableFrom(typeArgument)) {
        			result = typeArgument;
        		}else {
        			result = getParameterizedType(clz.getSuperclass());
        		}
        	}
        }else {
        	result = getParameterizedType(clz.getSuperclass());
        }
		return result;
	}
}
