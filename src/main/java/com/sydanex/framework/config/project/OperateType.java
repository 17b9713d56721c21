/*
 * Operation types; Undefined is the only constant.
 */
package com.sydanex.framework.config.project;

/**
 * 操作类型
 */
public enum OperateType {
	Undefined
}
