/*
 * Carries one intercepted call's Method, arguments and return value, plus a name-keyed map of
 * shared variables.
 */
package com.sydanex.framework.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class MethodInvokeContext {
    //当前被拦截处理方法的方法执行对象
    private Method method;
    //当前被拦截处理方法的所带的参数
    private Object[] args;

    //当前被拦截处理方法执行后的返回值
    private Object invokeResult;
    //方法执行过程中涉及到的需要全局共享的变量
    private Map<String, Object> variables = new HashMap<>(0);

    /**
     * The method and args setters are package-private, so only code in this package fills them;
     * the result and variables are open to any caller.
     */
    void setMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }

    void setArgs(Object[] args) {
        this.args = args;
    }

    public Object getInvokeResult() {
        return invokeResult;
    }

    public void setInvokeResult(Object invokeResult) {
        this.invokeResult = invokeResult;
    }

    public void addVariable(String variableName, Object value) {
        this.variables.put(variableName, value);
    }

    public void addVariables(Map<String, Object> variables) {
        // A null map is ignored; equal names overwrite earlier values.
        if (variables != null) {
            this.variables.putAll(variables);
        }
    }

    /**
     * Returns null both for an unknown name and for a stored null.
     */
    public Object getVariable(String variableName) {
        return this.variables.get(variableName);
    }
}
