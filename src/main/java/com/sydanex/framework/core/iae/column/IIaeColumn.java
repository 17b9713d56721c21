package com.sydanex.framework.core.iae.column;

/**
 * 导入或导出时用到的列的信息
 */
public interface IIaeColumn {
	/**
	 * 数据类型(text|number|date)
	 * @return
	 */
    public String getValueType();

    /**
     * 源字段名
     * @return
     */
    public String getSourceFieldName();

    /**
     * 目标字段名
     * @return
     */
    public String getDestFieldName();
    
    /**
	 * 数据转换表达式
	 * @return
	 */
    public String getValueExpression();
    
}
