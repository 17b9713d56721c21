/*
 * Carries the record of one API call as a plain serializable bean: the caller's address,
 * parameters, time and identifiers, which API was called and of what type, and how the responder
 * answered, plus the kind of terminal that recorded it. Every property is a getter and setter pair
 * with no checks, so any field may be null and any string value is accepted.
 */
package com.sydanex.framework.log.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 接口调用日志
 */
public class FrameworkApiCallLog implements Serializable {

	/**
	 * Fixed, so Java serialization does not derive a version from the class layout; data written
	 * before a field was added still reads, with the new field left null.
	 */
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String id;
	/** 请求IP */
	private String reqIp;
	/** 请求参数(JSON) */
	private String reqParam;
	/** 请求时间 */
	private Date reqTime;
	/** 请求对象标识 */
	private String reqDxbs;
	/** 请求对象名称 */
	private String reqDxmc;
	/** 请求单位标识 */
	private String reqDwbs;
	/** 请求单位系统标识 */
	private String reqDwxtbs;
	/** 请求单位名称 */
	private String reqDwmc;
	/** 请求应用的clientId */
	private String reqAppClientId;
	/** 接口标识 */
	private String apiMark;
	/** 接口类型 */
	private String apiType;
	/** 响应应用标识 */
	private String respAppMark;
	/** 响应IP */
	private String respIp;
	/** 响应结果：1成功，0失败 */
	private String respResult;
	/** 响应状态码 */
	private String respCode;
	/** 响应消息 */
	private String respMessage;
	/** 记录端类型 */
	private String recordTerminalType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReqIp() {
		return reqIp;
	}

	public void setReqIp(String reqIp) {
		this.reqIp = reqIp;
	}

	public String getReqParam() {
		return reqParam;
	}

	/**
	 * The text is stored as given; nothing here checks that it is JSON.
	 */
	public void setReqParam(String reqParam) {
		this.reqParam = reqParam;
	}

	public Date getReqTime() {
		return reqTime;
	}

	/**
	 * Stores the caller's Date object itself, and the getter returns that same object, so later
	 * changes to it show up in this record.
	 */
	public void setReqTime(Date reqTime) {
		this.reqTime = reqTime;
	}

	public String getReqDxbs() {
		return reqDxbs;
	}

	public void setReqDxbs(String reqDxbs) {
		this.reqDxbs = reqDxbs;
	}

	public String getReqDxmc() {
		return reqDxmc;
	}

	public void setReqDxmc(String reqDxmc) {
		this.reqDxmc = reqDxmc;
	}

	public String getReqDwbs() {
		return reqDwbs;
	}

	public void setReqDwbs(String reqDwbs) {
		this.reqDwbs = reqDwbs;
	}

	public String getReqDwxtbs() {
		return reqDwxtbs;
	}

	public void setReqDwxtbs(String reqDwxtbs) {
		this.reqDwxtbs = reqDwxtbs;
	}

	public String getReqDwmc() {
		return reqDwmc;
	}

	public void setReqDwmc(String reqDwmc) {
		this.reqDwmc = reqDwmc;
	}

	public String getReqAppClientId() {
		return reqAppClientId;
	}

	public void setReqAppClientId(String reqAppClientId) {
		this.reqAppClientId = reqAppClientId;
	}

	public String getApiMark() {
		return apiMark;
	}

	public void setApiMark(String apiMark) {
		this.apiMark = apiMark;
	}

	public String getApiType() {
		return apiType;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	public String getRespAppMark() {
		return respAppMark;
	}

	public void setRespAppMark(String respAppMark) {
		this.respAppMark = respAppMark;
	}

	public String getRespIp() {
		return respIp;
	}

	public void setRespIp(String respIp) {
		this.respIp = respIp;
	}

	public String getRespResult() {
		return respResult;
	}

	/**
	 * Any string is accepted; the 1/0 convention in the field comment is not enforced here.
	 */
	public void setRespResult(String respResult) {
		this.respResult = respResult;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespMessage() {
		return respMessage;
	}

	public void setRespMessage(String respMessage) {
		this.respMessage = respMessage;
	}

	public String getRecordTerminalType() {
		return recordTerminalType;
	}

	public void setRecordTerminalType(String recordTerminalType) {
		this.recordTerminalType = recordTerminalType;
	}
}
