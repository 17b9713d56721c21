/*
 * Plain serializable bean for one sample_user row: an id, a name, an age and a birth date, each
 * private and reached only through its getter and setter.
 */
package com.sydanex.framework.webapp;

import java.io.Serializable;
import java.util.Date;

/**
 * An application's entity, on the table sample_user (mapper: mappings/sample/SampleUserDao.xml).
 */
public class SampleUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	/**
	 * Integer rather than int, so the age can be left null instead of defaulting to 0.
	 */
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
