package com.sydanex.framework.core.exception;

/**
 * 操作异常
 */
public class OperationException extends ProgramException {

	/**
	 * Subclass of ProgramException, which is unchecked, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param errorMsg 错误信息
	 */
	public OperationException(String errorMsg) {
		super(errorMsg);
	}
    
    /**
     * Constructor.
     * @param errorMsg 错误信息
     * @param dealMsg 处理信息
     */
    public OperationException(String errorMsg, String dealMsg) {
        // dealMsg is kept outside the message text and never shows up in getMessage.
        super(errorMsg);
        this.setDealMsg(dealMsg);
    }
    
    /**
     * Constructor.
     * @param errorCode 错误编码
     * @param errorMsg 错误信息
     * @param dealMsg 处理信息
     */
    public OperationException(String errorCode, String errorMsg, String dealMsg) {
        // Code and deal text are set after the super call; getMessage falls back to the code only
        // when the message is empty.
        super(errorMsg);
        this.setErrorCode(errorCode);
        this.setDealMsg(dealMsg);
    }

	/**
	 * 获取错误原因名称
	 * @return String
	 */
	public String getErrorDescript() {
		// Another name for getErrorMsg; setErrorDescript writes the same field.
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
