package com.sydanex.framework.core.exception;

/**
 * 业务数据异常
 */
public class BizDataException extends ProgramException {

	/**
	 * Subclass of ProgramException, which is unchecked, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param errorMsg 错误信息
	 */
	public BizDataException(String errorMsg) {
		super(errorMsg);
	}

	/**
	 * Constructor.
	 * @param errorMsg 错误信息
	 * @param dealMsg 处理信息
	 */
	public BizDataException(String errorMsg, String dealMsg) {
		// dealMsg is stored apart from the message and is not part of getMessage.
		super(errorMsg);
		this.setDealMsg(dealMsg);
	}

	/**
	 * Constructor.
	 * @param errorCode 错误编码
	 * @param errorMsg 错误信息
	 * @param dealMsg 处理信息
	 */
	public BizDataException(String errorCode, String errorMsg, String dealMsg) {
		// errorCode is set after construction; it shows in getMessage only when detail and message
		// are both empty.
		super(errorMsg);
		this.setErrorCode(errorCode);
		this.setDealMsg(dealMsg);
	}

	/**
	 * 获取错误原因名称
	 * @return String
	 */
	public String getErrorDescript() {
		// Another name for getErrorMsg, so both return the same field.
		return this.getErrorMsg();
	}
	
	/**
	 * 设置错误原因名称
	 * @param errorMsg 错误原因名称
	 */
	public void setErrorDescript(String errorMsg) {
		this.setErrorMsg(errorMsg);
	}
}
