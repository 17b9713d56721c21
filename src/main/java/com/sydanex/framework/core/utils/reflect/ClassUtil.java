/*
 * Builds a method signature string of the form className.methodName(type1,type2) from plain names.
 * The Class[] overload turns each type into its Class.getName() and passes the result to the
 * String[] overload. A null argument array gives empty parentheses.
 */
package com.sydanex.framework.core.utils.reflect;

public class ClassUtil {

    /** 获取方法标识
     * @param className
     * @param methodName
     * @param argTypeName
     * @return
     */
    public static String getMethodMark(String className,String methodName,String[] argTypeName){
        Object[] params = null;
        if(argTypeName != null){
            params = new Object[2 + argTypeName.length];
        } else {
            params = new Object[2];
        }

        params[0] = className;
        params[1] = methodName;

        // A format with one %s per argument is built alongside params. For example, "a.B", "run"
        // and {"int","java.lang.String"} give the format "%s.%s(%s,%s)", which yields
        // "a.B.run(int,java.lang.String)".
        StringBuffer formatBuf = new StringBuffer("%s.%s(");
        if(argTypeName != null){
            for(int i=0;i<argTypeName.length;i++){
                if(i==0){
                    formatBuf.append("%s");
                } else {
                    formatBuf.append(",%s");
                }

                params[i + 2] = argTypeName[i];
            }
        }
        formatBuf.append(")");

        return String.format(formatBuf.toString(), params);
    }

    /** 获取方法标识
     * @param className
     * @param methodName
     * @param argType
     * @return
     */
    public static String getMethodMark(String className,String methodName,Class[] argType){

        if(argType != null){
            String[] argTypeName = new String[argType.length];
            for(int i=0;i<argType.length;i++){
                argTypeName[i] = argType[i].getName();
            }
            return getMethodMark(className,methodName,argTypeName);
        } else {
            // The cast selects the String[] overload. A bare null would be ambiguous between the
            // two overloads and would not compile.
            return getMethodMark(className,methodName,(String[])null);
        }
    }
}
