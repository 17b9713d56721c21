/*
 * Accepts a class when it carries the given annotation or matches the AspectJ type pattern. The
 * annotation is tested first, and the pattern only when that test fails.
 */
package com.sydanex.framework.spring.datasource.interceptor;

import java.lang.annotation.Annotation;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.aspectj.TypePatternClassFilter;
import org.springframework.aop.support.annotation.AnnotationClassFilter;

/**
 * <p>类型模式匹配和注解匹配的类过滤器</p>
 */
public class TypePatternAnnotationClassFilter implements ClassFilter {

    private TypePatternClassFilter typePatternClassFilter;
    private AnnotationClassFilter annotationClassFilter;

    public TypePatternAnnotationClassFilter(String typePattern,Class<? extends Annotation> annotationClass) {
        // A null or blank pattern, or a null annotation type, leaves that filter unset; with both
        // unset, no class matches.
        if(typePattern!=null && typePattern.trim().length()>0) {
            typePatternClassFilter = new TypePatternClassFilter(typePattern);
        }
        if(annotationClass!=null) {
            annotationClassFilter = new AnnotationClassFilter(annotationClass);
        }
    }

    @Override
    public boolean matches(Class<?> clazz) {
        boolean matchResult=false;
        if(annotationClassFilter!=null) {
            matchResult = annotationClassFilter.matches(clazz);
        }
        if(!matchResult && typePatternClassFilter!=null) {
            matchResult = typePatternClassFilter.matches(clazz);
        }
        return matchResult;
    }

}
