package com.sydanex.framework.core.frws.storage;

import java.io.InputStream;

/**
 * 文件储存器接口,所有的实现了文件储存功能的模块(类) 需要实现该类中的方法
 */
public interface FileStorage {

	/**
	 * 把文件内容写入到文件储存器指定路径上
	 * 
	 * @param relativePath
	 * @param bytes
	 */
	void upload(String relativePath, byte[] bytes);

	/**
	 * 把输入流中的文件内容写入到文件储存器指定路径上
	 * 
	 * @param relativePath
	 * @param in
	 */
	void uploadStream(String relativePath, InputStream in);

	/**
	 * 根据文件路径下载内容
	 * 
	 * @param relativePath
	 * @return
	 */
	byte[] download(String relativePath);

	/**删除服务器上文件
	 * @param relativePath
	 */
	public void delete(String relativePath);

	/**
	 * 获取储存器名称
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 返回储存器的根目录，结果例如：/usr/local/appRoot
	 * 
	 * @return
	 */
	String getRootDir();
	
	/**
	 * 返回文件输入流，由使用方负责关闭输入流
	 * @param relativePath
	 * @return
	 */
	InputStream downloadStream(String relativePath);
}
