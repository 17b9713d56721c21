/*
 * Read-only contract for a user's identity and unit details, plus shared constants. Unit and role
 * levels use the steps 10, 20, 30 and 40, running from the top tier down to the base tier as their
 * comments show. UserRoleObj falls back to 40 when a level is unset. The string constants name
 * configuration properties and their allowed values for how a user's roles are gathered and which
 * of them count.
 */
package com.sydanex.framework.core.obj;

import java.util.Date;

/**
 * 用户接口
 */
public interface UserObject{
	
	public static final int LEVEL_ORG_TJDW = 10;//总局单位
	public static final int LEVEL_ORG_TZSDW = 11;//总局直属单位
	public static final int LEVEL_ORG_SJDW = 20;//市局单位
	public static final int LEVEL_ORG_QXDW = 30;//分局单位
	public static final int LEVEL_ORG_JCDW = 40;//基层单位

	/**
	 * Role levels reuse the numbers of the matching unit levels, but have no counterpart to 11.
	 */
	public static final int LEVEL_ROLE_TJ = 10;//总局单位
	public static final int LEVEL_ROLE_SJ = 20;//市局单位
	public static final int LEVEL_ROLE_QXJ = 30;//分局单位
	public static final int LEVEL_ROLE_JCDWJ = 40;//基层单位

    /** 获取用户id */
	String getUserId();

    /** 获取登录id */
    String getLoginId();

    /** 获取姓名 */
    String getName();

    /** 获取性别 */
    String getSex();

    /** 获取身份证号 */
    String getIdCard();

    /** 获取生日 */
    Date getBirthDay();

    /** 获取单位编码 */
    String getOrgCode();
    
    String getOrgSysCode();
    
    /** 获取单位名称*/
    String getOrgName();
    
    /** 获取单位级别*/
    Integer getOrgLevel();
    
    /** 获取单位类型*/
    String getDwlx();
    
    /** 获取用户类型*/
    String getUserType();

	/**
	 * Value for this key is expected to be LOGIN_USER_ROLE_MODE_SINGLE or
	 * LOGIN_USER_ROLE_MODE_MERGE.
	 */
	public static final String PROPS_NAME_LOGIN_USER_ROLE_MODE = "login.user.role.mode";//登录用户所有角色获取模式
	public static final String LOGIN_USER_ROLE_MODE_SINGLE = "single";//用户角色以原子角色为单位进行获取，如果用户有5个角色，那么这5个角色都会返回
	public static final String LOGIN_USER_ROLE_MODE_MERGE = "merge";//用户角色以逻辑角色为单位进行获取，如果用户有5个岗位，5个岗位分属于3个角色，那么这3个角色都会返回

	/**
	 * Value for this key is expected to be LOGIN_USER_ROLE_INCLUDE_ALL or
	 * LOGIN_USER_ROLE_INCLUDE_VALID.
	 */
	public static final String PROPS_NAME_LOGIN_USER_ROLE_INCLUDE = "login.user.role.include";//认证后登入用户角色获取范围
	public static final String LOGIN_USER_ROLE_INCLUDE_ALL = "all";//用户的所有角色都会返回，无论岗位是否有效
	public static final String LOGIN_USER_ROLE_INCLUDE_VALID = "valid";//只返回有效岗位对应的角色

}
