/*
 * Checked exception that can carry an HTTP status, an error code, the error text and the request;
 * status and code stay -1 and the strings stay null unless a constructor sets them.
 */
package com.sydanex.framework.httpclient.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SopException extends Exception {
    private int statusCode = -1;
    private int errorCode = -1;
    private String request;
    private String error;
	private static final long serialVersionUID = -2623309261327598087L;
	
	public SopException(String msg) {
		super(msg);
	}

	public SopException(Exception cause) {
		super(cause);
	}

    public SopException(String msg,int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    /**
     * The json object needs "error", "error_code" and "request"; if any is missing, getString or
     * getInt throws JSONException and no SopException is built. The message is msg, then a
     * newline, then error and error_code, with the request text appended right after the code.
     */
    public SopException(String msg, JSONObject json,int statusCode) throws JSONException {
        super(msg + "\n error:" + json.getString("error") + " error_code:" + json.getInt("error_code") + json.getString("request"));
        this.statusCode = statusCode;
        this.errorCode = json.getInt("error_code");
        this.error = json.getString("error");
        this.request = json.getString("request");

    }

	public SopException(String msg, Exception cause) {
		super(msg, cause);
	}
    public SopException(String msg, Exception cause,int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }
    public int getStatusCode() {
        return statusCode;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public String getRequest() {
        return request;
    }
    public String getError() {
        return error;
    }
}
