/*
 * File object whose content is held in memory as a byte array.
 */
package com.sydanex.framework.core.frws.file;

/**
 * 以byte[]来存储文件的对象接口<br/>
 *
 */
public interface IByteFileObj extends IFileObj {

	public byte[] getBytes();

}
