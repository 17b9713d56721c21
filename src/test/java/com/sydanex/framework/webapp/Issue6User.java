package com.sydanex.framework.webapp;

import java.io.Serializable;
import java.util.Date;

/**
 * An application's entity, on the table issue6_user (mapper: mappings/issue6/Issue6UserDao.xml).
 */
public class Issue6User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	private Integer userAge;
	private Date birthDate;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Integer getUserAge() {
		return userAge;
	}
	public void setUserAge(Integer userAge) {
		this.userAge = userAge;
	}
	public Date getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
}
