package com.sydanex.framework.core.exception;

import com.sydanex.framework.core.utils.StringUtils;

import java.io.PrintStream;

/**
 * 程序异常基类
 */
public class ProgramException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 异常日志收集事件名
	 */
	public static final String EVENT_EXCEPTION_LOG_COLLECT = "_EXCEPTION_LOG_COLLECT_";
	
	/**
     * 错误编码
     */
    private String errorCode = "";
    
    /**
     * 错误名称，在客户层展现给用户的名称。
     */
    private String errorMsg = "";
    
    /**
     * 实际错误详细信息。
     */
    private String detailMsg = "";
    
    /**
     * 处理方式，直接展现给用户观看，告诉用户怎么来改正错误。
     */
    private String dealMsg = "";
    
    /**
     * 被包裹的异常信息
     */
    private Throwable cause = null;
    
    /**
     * Constructor.
     */
    public ProgramException() {
        super();
    }

    /**
     * Constructor.
     * @param errorMsg 错误名称
     */
    public ProgramException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }
    
    /**
     * Constructor.
     * @param cause 错误原因
     */
    public ProgramException(Throwable cause) {
        // super(cause) also sets Throwable's cause, but errorMsg stays empty, so getMessage falls
        // back to super.getMessage.
        super(cause);
        this.setFirstThrowcause(cause);
    }

    /**
     * Constructor.
     * @param errorMsg 错误名称
     * @param cause 错误原因
     */
    public ProgramException(String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.setFirstThrowcause(cause);
        this.errorMsg = errorMsg;
    }
    
    /**
     * Constructor.
     * @param errorMsg 错误名称
     * @param detailMsg 错误详细信息，可以为错误的sql语句，一些环境信息等
     * @param cause 错误原因
     */
    public ProgramException(String errorMsg, String detailMsg, Throwable cause) {
        super(errorMsg, cause);
        this.setFirstThrowcause(cause);
        this.errorMsg = errorMsg;
        this.detailMsg = detailMsg;
    }
    
    /**
     * 获取错误编码
     * @return String
     */
    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * 设置错误编码
     * @param errorCode 错误编码
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 获取错误信息
     * @return String
     */
    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * 设置错误信息
     * @param errorMsg 错误名称
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * 获取详细错误信息
     * @return String
     */
    public String getDetailMsg() {
        return this.detailMsg;
    }

    /**
     * 设置详细错误信息
     * @param detailMsg 错误详细信息，可以为错误的sql语句，一些环境信息等
     */
    public void setDetailMsg(String detailMsg) {
        this.detailMsg = detailMsg;
    }
    
    /**
     * 设置原始错误原因
     * @param cause 错误原因
     */
	private void setFirstThrowcause(Throwable cause) {
		// Keeps the first non-null cause; later calls leave it unchanged.
		if (this.cause == null)
			this.cause = cause;
	}
    
    /**
     * 得到原始抛出的错误原因（报错顶层）
     * @return Throwable
     */
	public Throwable getFirstThrowcause() {
		return this.cause;
	}

    /**
     * 打印异常信息
     * @param s PrintStream
     */
	@Override
	public void printStackTrace(PrintStream s) {
		// With a cause, only this exception's toString is printed and then the cause's full trace;
		// this exception's own stack frames are left out.
		if (this.cause == null)
			super.printStackTrace(s);
		else {
			s.println(this);
			this.cause.printStackTrace(s);
		}
	}
	
	/**
     * 获取处理方式信息
     * @return String
     */
    public String getDealMsg() {
        return this.dealMsg;
    }

    /**
     * 设置处理方式信息。
     * @param dealMsg 处理方式，直接展现给用户观看，告诉用户怎么来改正错误。
     */
    public void setDealMsg(String dealMsg) {
        this.dealMsg = dealMsg;
    }
    
    /**
     * 依次返回详细信息、错误信息、错误编码中第一个非空的内容
     */
    @Override
    public String getMessage() {
    	// Order is detail, then message, then code, then Throwable's message, e.g. detail "" with
    	// message "x" gives "x".
    	String message = this.detailMsg;
    	//如果没有详细信息，返回概述
    	if (StringUtils.isEmpty(message)) {
    		message = this.errorMsg;
    		//没有概述  返回错误编码
    		if (StringUtils.isEmpty(message))
    			message = this.errorCode;
    	}
    	//没有错误详细  错误概述和错误编码，直接调用 父类的 getMessage()
    	if (StringUtils.isEmpty(message))
    		message = super.getMessage();
    	// Can still be null when the fields are empty and no message was passed to the super
    	// constructor.
    	return message;
    }
}
