/*
 * A serializable bean describing one kind of file storage. StorageInfoObj refers to it by mark,
 * and impClass names the FileStorage implementation to use for storages of this kind.
 */
package com.sydanex.framework.core.frws.storage;

import java.io.Serializable;

/**
 * 文件容器类型信息
 *
 */
public class StorageTypeObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 名称

	private String mark;// 唯一标识

	private String desc;// 说明

	private String impClass;// 实现类，需实现FileStorage，如 DefaultDirFileStorage

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImpClass() {
		return impClass;
	}

	/**
	 * Only a class name is stored; nothing here checks that the class exists or implements
	 * FileStorage.
	 */
	public void setImpClass(String impClass) {
		this.impClass = impClass;
	}

}
