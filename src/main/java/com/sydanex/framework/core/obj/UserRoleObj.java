/*
 * Holds one role of a user as attribute-map entries: role id, name and code, the unit it applies
 * in, admin flags and levels. Each getter casts the stored value, so anything put under these keys
 * through addAttribute must have the matching type, or a ClassCastException follows. Unset flags
 * read as false and unset levels read as 40, so neither getter returns null.
 */
package com.sydanex.framework.core.obj;

/**
 * 角色及索引实体
 */
public class UserRoleObj extends AttributesObject{

	private static final long serialVersionUID = 1L;
	
	public String getId(){
		return (String) getAttribute("id");
	}
	
	public void setId(String id) {
		addAttribute("id", id);
	}

	public String getRoleId(){
		return (String)getAttribute("roleId");
	}
	
	public String getRoleName(){
		return (String)getAttribute("roleName");
	}

	public String getRoleCode(){
		return (String)getAttribute("roleCode");
	}

	public String getOrgSysCode(){
		return (String)getAttribute("orgSysCode");
	}
	
	public String getOrgCode(){
		return (String)getAttribute("orgCode");
	}
	
	public void setOrgCode(String orgCode) {
		addAttribute("orgCode", orgCode);
	}

	public void setRoleId(String roleId) {
		addAttribute("roleId", roleId);
	}

	public void setRoleName(String roleName) {
		addAttribute("roleName", roleName);
	}

	public void setRoleCode(String roleCode) {
		addAttribute("roleCode", roleCode);
	}

	public void setOrgSysCode(String orgSysCode) {
		addAttribute("orgSysCode", orgSysCode);
	}
	
	public boolean getIsSuperAdmin(){
		// Null means the flag was never set; a stored Boolean is unboxed.
		Boolean isSuperAdmin = (Boolean)getAttribute("isSuperAdmin");
		return isSuperAdmin == null?false:isSuperAdmin.booleanValue();
	}
	
	public void setIsSuperAdmin(boolean isSuperAdmin){
		// The boolean is autoboxed to Boolean, the type getIsSuperAdmin casts back to.
		addAttribute("isSuperAdmin",isSuperAdmin);
	}
	
	public void setOrgName(String orgName){
		addAttribute("orgName",orgName);
	}
	
	public String getOrgName(){
		return (String)getAttribute("orgName");
	}
	
	public boolean getIsAdmin(){
		Boolean isAdmin = (Boolean)getAttribute("isAdmin");
		return isAdmin == null?false:isAdmin.booleanValue();
	}
	
	public void setIsAdmin(boolean isAdmin){
		addAttribute("isAdmin",isAdmin);
	}

	public void setRoleLevel(Integer roleLevel){
		addAttribute("roleLevel",roleLevel);
	}
	
	public Integer getRoleLevel(){
		// An unset level yields LEVEL_ROLE_JCDWJ; a new object, or one given setRoleLevel(null),
		// reports 40.
		Integer level = (Integer) getAttribute("roleLevel");
		if(level == null){
			level = UserObject.LEVEL_ROLE_JCDWJ;
		}
		return level;
	}
	
	public Integer getOrgLevel() {
		// Same fallback with LEVEL_ORG_JCDW: an unset or null org level reads as 40.
		Integer level = (Integer) getAttribute("orgLevel");
		if(level == null){
			level = UserObject.LEVEL_ORG_JCDW;
		}
		return level;
	}

	public void setOrgLevel(Integer orgLevel) {
		addAttribute("orgLevel", orgLevel);
	}
	
	public String getDwlx() {
		return (String)getAttribute("dwlx");
	}
	
	public void setDwlx(String dwlx) {
		addAttribute("dwlx",dwlx);
	}
	
}
