/*
 * Holds a logged-in user's profile, organisation, role and proxy-login details, mirroring every
 * field into the inherited attribute map under a fixed key. Each setter writes both the field and
 * the attribute. Each getter returns the field, but when it is empty or null it reads the
 * attribute, converts it where needed and caches the result in the field. This lets an instance
 * rebuilt only from attributes answer the same as one filled through setters. Number and boolean
 * getters accept either typed values or strings, so string-valued maps also work. getIdentityToken
 * lazily obtains an access token from the framework token manager and drops it shortly before it
 * expires.
 */
package com.sydanex.framework.web.obj;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.obj.AbstractUserObject;
import com.sydanex.framework.core.obj.UserRoleObj;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.framework.security.token.FrameworkTokenManager;
import com.sydanex.framework.security.token.FrameworkTokenManagerFactory;
import com.sydanex.framework.security.token.login.BasicUserLoginToken;
import com.sydanex.framework.security.token.login.UserLoginPrincipal;
import com.sydanex.framework.security.token.login.UserLoginToken;
import com.sydanex.framework.spring.utils.SpringDateUtil;

import java.beans.Transient;
import java.util.Date;
import java.util.List;

/**
 * 扩充代理登录用户对象信息
 *
 */
public class SessionUser extends AbstractUserObject{
	/**
	 * Used only to log a failure to parse the role JSON in getUserRoles.
	 */
	private static Logger logger=LoggerFactory.getLogger(SessionUser.class);
	private static final long serialVersionUID = 1L;
	private String userId;
	private String loginId;	
	private String name;
	private String sex;	
	private String idCard;
	private Date birthDay;
	//原来具体的单位信息
	private String orgName;	
	private String orgCode;	
	private String orgSysCode;	
	private Integer orgLevel;
	private String dwlx;
	private String defaultUserRoleId;
	private String currentUserRoleId;	
	private String identityToken;
	//代理用户当前单位信息
	private String currentOrgName;	
	private String currentOrgCode;	
	private String currentOrgSysCode;
	private String currentDwlx;//当前账户单位类型
	private Integer currentOrgLevel;
	private String roleCode;	
	private String roleName;
	private Integer roleLevel;
	private Boolean isAdmin=false;
	private Boolean isSuperAdmin=false;//是否是超级管理员
	private String userType;
	private UserRoleObj[] userRoles;
	private Boolean isProxyLogin=false;//是否是代理登录,即当前登录用户是代理用户
	private String proxyUserId;//代理用户ID(或者称为超级系统管理员用户id)	
	private String proxyUserRoleId;//代理用户当前登录的角色ID
	
	/**
	 * A negative value means no expiry is known, which makes getExpireTime look in the attributes
	 * again.
	 */
	private Long expireTime=-1l;
	private String refreshToken;
	@Override
	public String getLoginId() {
		// The same lazy pattern recurs in the string getters below: an empty field falls back to
		// the attribute of the same name, which must be a String or the cast fails.
		if(StringUtils.isEmpty(loginId)){
			loginId=(String)this.getAttribute("loginId");
		}
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
		this.addAttribute("loginId", loginId);
	}
	@Override
	public String getName() {
		if(StringUtils.isEmpty(name)){
			name=(String)this.getAttribute("name");
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
		this.addAttribute("name", name);
	}
	@Override
	public String getSex() {
		if(StringUtils.isEmpty(sex)){
			sex=(String)this.getAttribute("sex");
		}
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
		this.addAttribute("sex", sex);
	}
	@Override
	public String getIdCard() {
		if(StringUtils.isEmpty(idCard)){
			idCard=(String)this.getAttribute("idCard");
		}
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
		this.addAttribute("idCard", idCard);
	}
	@Override
	public Date getBirthDay() {
		if(birthDay==null){
			// The birth date is kept under the attribute key "csrq", not "birthDay"; setBirthDay
			// writes that same key.
			Object value=getAttribute("csrq");
			if(value!=null){
				if(value instanceof Date){
					birthDay=(Date)value;
				}else if(value instanceof String){
					//首先按日期格式解析字符串
					birthDay=SpringDateUtil.parse((String)value);
					// When the text is not a recognised date, it is read as epoch milliseconds:
					// "86400000" becomes one day after the epoch. If both parses fail, the field
					// stays null and parsing is tried again on the next call.
					if(birthDay==null){
						//如果转换为日期失败,则获取毫秒数转换为日期对象
						try{
							Long time = Long.parseLong(value+"");
							birthDay=new Date(time);
						}catch(Exception e){
							
						}
					}
				}
			}
		}
		return birthDay;
	}
	public void setBirthDay(Date birthDay) {
		this.birthDay = birthDay;
		this.addAttribute("csrq", birthDay);
	}
	@Override
	public String getOrgCode() {
		if(StringUtils.isEmpty(orgCode)){
			orgCode=(String)this.getAttribute("orgCode");
		}
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
		this.addAttribute("orgCode", orgCode);
	}
	@Override
	public String getOrgSysCode() {
		if(StringUtils.isEmpty(orgSysCode)){
			orgSysCode=(String)this.getAttribute("orgSysCode");
		}
		return orgSysCode;
	}
	public void setOrgSysCode(String orgSysCode) {
		this.orgSysCode = orgSysCode;
		this.addAttribute("orgSysCode", orgSysCode);
	}
	
	public UserRoleObj[] getUserRoles() {
		if(userRoles==null){
			// The attribute may hold the roles as a JSON string or as an already-built array; any
			// other type leaves the result null.
			Object valObj = this.getAttribute("userRoles");
			if( valObj instanceof String){
				String userRolesJson=(String)valObj;
				if(StringUtils.isNotEmpty(userRolesJson)){
					List<UserRoleObj> list = null;
					try{
						list = JsonUtil.getListFromJsonString(userRolesJson, UserRoleObj.class);
					}catch(Exception e){
						logger.error("用户角色信息json转换异常:{}",e.getMessage());
					}
			        if (list != null) {
			        	// Replacing the JSON string with the parsed array means later reads skip
			        	// parsing. After a parse failure, the field stays null and the next call
			        	// parses again.
			        	userRoles = list.toArray(new UserRoleObj[0]);
			        	this.addAttribute("userRoles", this.userRoles);
			        }
				}
			}else if(valObj instanceof UserRoleObj[]){
				userRoles=(UserRoleObj[])this.getAttribute("userRoles");
			}
		}
		return userRoles;
	}
	public void setUserRoles(UserRoleObj[] roles) {
		this.userRoles = roles;
		this.addAttribute("userRoles", this.userRoles);
	}
	@Override
	public String getUserId() {
		if(StringUtils.isEmpty(userId)){
			userId=(String)this.getAttribute("userId");
			// Falls back from "userId" to "id". setUserId writes both keys so either lookup
			// agrees.
			if(StringUtils.isEmpty(userId)){
				userId=(String)this.getAttribute("id");
			}
		}
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
		//设置登陆时的数据
		this.addAttribute("userId", userId);
		this.addAttribute("id", userId);
	}
	@Override
	public String getOrgName() {
		if(StringUtils.isEmpty(orgName)){
			this.orgName=(String)this.getAttribute("orgName");
		}
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
		this.addAttribute("orgName", orgName);
	}
	public String getRoleCode() {
		if(StringUtils.isEmpty(roleCode)){
			roleCode=(String)this.getAttribute("roleCode");
		}
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
		this.addAttribute("roleCode", roleCode);
	}
	public String getRoleName() {
		if(StringUtils.isEmpty(roleName)){
			roleName=(String)this.getAttribute("roleName");
		}
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
		this.addAttribute("roleName", roleName);
	}
	public String getCurrentOrgName() {
		if(StringUtils.isEmpty(currentOrgName)){
			this.currentOrgName=(String)this.getAttribute("currentOrgName");
		}
		return currentOrgName;
	}
	public void setCurrentOrgName(String currentOrgName) {
		this.currentOrgName = currentOrgName;
		this.addAttribute("currentOrgName", currentOrgName);
	}
	public String getCurrentOrgCode() {
		if(StringUtils.isEmpty(currentOrgCode)){
			this.currentOrgCode=(String)this.getAttribute("currentOrgCode");
		}
		return currentOrgCode;
	}
	public void setCurrentOrgCode(String currentOrgCode) {
		this.currentOrgCode = currentOrgCode;
		this.addAttribute("currentOrgCode", currentOrgCode);
	}
	public String getCurrentOrgSysCode() {
		if(StringUtils.isEmpty(currentOrgSysCode)){
			this.currentOrgSysCode=(String)this.getAttribute("currentOrgSysCode");
		}
		return currentOrgSysCode;
	}
	public void setCurrentOrgSysCode(String currentOrgSysCode) {
		this.currentOrgSysCode = currentOrgSysCode;
		this.addAttribute("currentOrgSysCode", currentOrgSysCode);
	}
	/**
	 * 是否是系统管理员
	 */
	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
		this.addAttribute("isAdmin", isAdmin);
	}
	/**
	 * 是否是系统管理员
	 * @return
	 */
	public boolean getIsAdmin() {
		// The attribute is consulted only while the field is false, so a true value is kept once
		// found. The string "true" in any case gives true, and any other non-empty string gives
		// false.
		if(!this.isAdmin){
			Object value = this.getAttribute("isAdmin");
			if(value instanceof Boolean){
				this.isAdmin=(boolean)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.isAdmin="TRUE".equals(((String)value).toUpperCase());
				}
			}
		}
		return this.isAdmin;
	}
	/**
	 * 是否是超级管理员(如果是用户管理员,单位管理员等等都是超级管理员)
	 */
	public void setIsSuperAdmin(boolean isSuperAdmin) {
		this.isSuperAdmin = isSuperAdmin;
		this.addAttribute("isSuperAdmin", isSuperAdmin);
	}
	/**
	 * 是否是超级管理员(如果是用户管理员,单位管理员等等都是超级管理员)
	 * @return
	 */
	public boolean getIsSuperAdmin() {
		// Same rule as getIsAdmin: the attribute is read only while the field is false, and
		// strings match "true" without regard to case.
		if(!this.isSuperAdmin){
			Object value = this.getAttribute("isSuperAdmin");
			if(value instanceof Boolean){
				this.isSuperAdmin=(boolean)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.isSuperAdmin="TRUE".equals(((String)value).toUpperCase());
				}
			}
		}
		return this.isSuperAdmin;
	}
	
	
	public void setRoleLevel(Integer roleLevel) {
		this.roleLevel = roleLevel;
		this.addAttribute("roleLevel", roleLevel);
	}
	public Integer getRoleLevel() {
		// Accepts an Integer or a numeric string. A non-numeric string throws
		// NumberFormatException from Integer.parseInt.
		if(roleLevel==null){
			Object value = this.getAttribute("roleLevel");
			if(value instanceof Integer){
				this.roleLevel=(Integer)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.roleLevel=Integer.parseInt((String)value);
				}
			}
		}
		// With no usable value the level defaults to 40. This default is cached in the field but
		// not written to the attributes, so later attribute changes are not seen. For example,
		// "20" gives 20 and a missing attribute gives 40.
		if(roleLevel==null){
			roleLevel=40;
		}
		return roleLevel;
	}
	
	@Override
	public Integer getOrgLevel() {
		// Same conversion and default of 40 as getRoleLevel.
		if(this.orgLevel==null){
			Object value = this.getAttribute("orgLevel");
			if(value instanceof Integer){
				this.orgLevel=(Integer)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.orgLevel=Integer.parseInt((String)value);
				}
			}
		}
		if(orgLevel==null){
			orgLevel=40;
		}
		return orgLevel;
	}
	public void setOrgLevel(Integer orgLevel) {
		this.orgLevel = orgLevel;
		this.addAttribute("orgLevel", orgLevel);
	}
	
	public Integer getCurrentOrgLevel() {
		// Same conversion and default of 40 as getRoleLevel.
		if(this.currentOrgLevel==null){
			Object value = this.getAttribute("currentOrgLevel");
			if(value instanceof Integer){
				this.currentOrgLevel=(Integer)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.currentOrgLevel=Integer.parseInt((String)value);
				}
			}
		}
		if(currentOrgLevel==null){
			currentOrgLevel=40;
		}
		return currentOrgLevel;
	}
	public void setCurrentOrgLevel(Integer currentOrgLevel) {
		this.currentOrgLevel = currentOrgLevel;
		this.addAttribute("currentOrgLevel", currentOrgLevel);
	}
	@Override
	public String getDwlx() {
		if(StringUtils.isEmpty(dwlx)){
			this.dwlx=(String)this.getAttribute("dwlx");
		}
		return dwlx;
	}
	public void setDwlx(String dwlx) {
		this.dwlx = dwlx;
		this.addAttribute("dwlx", dwlx);
	}
	public String getCurrentDwlx() {
		if(StringUtils.isEmpty(currentDwlx)){
			this.currentDwlx=(String)this.getAttribute("currentDwlx");
		}
		return currentDwlx;
	}
	public void setCurrentDwlx(String currentDwlx) {
		this.currentDwlx = currentDwlx;
		this.addAttribute("currentDwlx", currentDwlx);
	}
	public String getDefaultUserRoleId() {
		if(StringUtils.isEmpty(defaultUserRoleId)){
			this.defaultUserRoleId=(String)this.getAttribute("defaultUserRoleId");
		}
		return defaultUserRoleId;
	}
	public void setDefaultUserRoleId(String defaultUserRoleId) {
		this.defaultUserRoleId = defaultUserRoleId;
		this.addAttribute("defaultUserRoleId", defaultUserRoleId);
	}
	public String getCurrentUserRoleId() {
		if(StringUtils.isEmpty(currentUserRoleId)){
			this.currentUserRoleId=(String)this.getAttribute("currentUserRoleId");
		}
		return currentUserRoleId;
	}
	public void setCurrentUserRoleId(String currentUserRoleId) {
		this.currentUserRoleId = currentUserRoleId;
		this.addAttribute("currentUserRoleId", currentUserRoleId);
	}
	public String getIdentityToken() {
		if(StringUtils.isEmpty(identityToken)){
			this.identityToken=(String)this.getAttribute("identityToken");
		}
		// Treats the token as expired 60 seconds before its expiry time in epoch milliseconds.
		// With expireTime 1000000, any time after 940000 clears it. With no known expiry (-1), the
		// condition always holds, so a stored token without an expiry is discarded and
		// regenerated.
		if(StringUtils.isNotEmpty(identityToken)&& this.getExpireTime()!=null &&(System.currentTimeMillis()>this.getExpireTime()-60*1000)){
			this.setIdentityToken("");
			this.setExpireTime(-1L);
		}
		// A new token is requested only when a user id is available. If the manager is missing or
		// grants nothing, the result is the empty string after a clear, or null.
		if(StringUtils.isEmpty(identityToken)&&StringUtils.isNotEmpty(this.getUserId())){
			//生成用户令牌
			FrameworkTokenManager<UserLoginToken> manager= FrameworkTokenManagerFactory.getTokenManager(UserLoginToken.class);
			if(manager!=null){
				UserLoginPrincipal principal=new UserLoginPrincipal();
				// The principal carries the user id and, when present, the current role id. During
				// proxy login it also carries the proxy user's id and role id.
				principal.setTuid(this.getUserId());
				if(StringUtils.isNotEmpty(this.getCurrentUserRoleId())){
					principal.setTurid(this.getCurrentUserRoleId());
				}
				if(this.getIsProxyLogin()){
					principal.setSuid(this.getProxyUserId());
					principal.setSurid(this.getProxyUserRoleId());
				}
				BasicUserLoginToken token=manager.grantToken(principal);
				if(token!=null){
					//创建令牌
					this.setIdentityToken(token.getAccessToken());
					// Storing the expiry through the private setter keeps both the field and the
					// attribute in step, so the check above works after a reload.
					this.setExpireTime(token.getExpires());
				}
			}
		}
		return identityToken;
	}
	public void setIdentityToken(String identityToken) {
		this.identityToken = identityToken;
		this.addAttribute("identityToken", identityToken);
	}
	@Override
	public String getUserType() {
		if(StringUtils.isEmpty(userType)){
			this.userType=(String)this.getAttribute("userType");
		}
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
		this.addAttribute("userType", userType);
	}
	
	/**
	 * 获取代理登录标识
	 * @return
	 */
	public Boolean getIsProxyLogin() {
		// The attribute is consulted while the field is null or false. The result can be null only
		// after setIsProxyLogin(null) when the attribute holds no Boolean or string.
		if(this.isProxyLogin==null||this.isProxyLogin==false){
			Object value = this.getAttribute("isProxyLogin");
			if(value instanceof Boolean){
				this.isProxyLogin=(boolean)value;
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.isProxyLogin="TRUE".equals(((String)value).toUpperCase());
				}
			}
		}
		return isProxyLogin;
	}
	/**
	 * 设置代理登录用户标识
	 */
	public void setIsProxyLogin(Boolean isProxyLogin) {
		this.isProxyLogin = isProxyLogin;
		this.addAttribute("isProxyLogin", isProxyLogin);
	}
	/**
	 * 代理登录人的userId
	 * @return
	 */
	public String getProxyUserId() {
		if(StringUtils.isEmpty(proxyUserId)){
			this.proxyUserId=(String)this.getAttribute("proxyUserId");
		}
		return proxyUserId;
	}
	public void setProxyUserId(String proxyUserId) {
		this.proxyUserId = proxyUserId;
		this.addAttribute("proxyUserId", proxyUserId);
	}
	/**
	 * 获取一次性秘钥
	 * @return
	 */
	@Transient
	public  String getIdit(){
		// During proxy login the proxy user's id is used instead of the user's own. The current
		// time is appended, as in "u1-123456", so each call yields a different value.
		String userId = this.getIsProxyLogin()?getProxyUserId():getUserId();
		String userIdForEncode=userId+"-"+System.currentTimeMillis();
		//秘钥
		return StringUtils.encode216(userIdForEncode);
	}
	/**
	 * 代理登录人的角色ID
	 * @return
	 */
	public String getProxyUserRoleId() {
		if(StringUtils.isEmpty(proxyUserRoleId)){
			this.proxyUserRoleId=(String)this.getAttribute("proxyUserRoleId");
		}
		return proxyUserRoleId;
	}
	public void setProxyUserRoleId(String proxyUserRoleId) {
		this.proxyUserRoleId = proxyUserRoleId;
		this.addAttribute("proxyUserRoleId", proxyUserRoleId);
	}
	
	@Transient
	public Long getExpireTime() {
		// Reloads while the field is null or negative, accepting an Integer, a Long or a numeric
		// string. Other types leave the previous value.
		if(this.expireTime==null||this.expireTime<0){
			Object value = this.getAttribute("expireTime");
			if(value instanceof Integer){
				this.expireTime=Long.parseLong(value+"");
			}else if(value instanceof String){
				if(StringUtils.isNotEmpty((String)value)){
					this.expireTime=Long.parseLong((String)value);
				}
			}else if(value instanceof Long){
				this.expireTime=(Long)value;
			}
		}
		return this.expireTime;
	}

	/**
	 * Private, so only getIdentityToken changes the expiry.
	 */
	private void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
		this.addAttribute("expireTime", expireTime);
	}

	@Transient
	public String getRefreshToken() {
		// No setter exists here, so this value can only come from the "refreshToken" attribute.
		if(StringUtils.isEmpty(this.refreshToken)){
			this.refreshToken=(String)this.getAttribute("refreshToken");
		}
		return refreshToken;
	}

}
