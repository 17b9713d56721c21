package com.sydanex.framework.core.iae.column;

/**
 * 导出时用到的列的信息，继承IIaeColumn，定义的附加属性用于对列信息进行处理
 */
public interface IExportColumn extends IIaeColumn{
	/**
	 * 列的序号
	 * @return
	 */
    public int getColumnOrderId();
    
    /**
	 * 数据字典类型：
	 * 如果是default：
	 * 	dicInfo为数据字典的key
	 * 如果是json:
	 * 	dicInfo为json格式的字符串，内容为Map对象，key为对应值，value为对应名称
	 * 如果是map:
	 * 	dicInfo为Map对象，key为对应值，value为对应名称
	 * @return
	 */
    public String getDicType();
    /**
     * 字典信息，具体含义见getDicType方法的解释
	 * @return the dicInfo
	 */
	public Object getDicInfo();
	/**
	 * 格式化模式，用于日期或数字
	 * @return
	 */
	public String getFormatPatten();
    
}
