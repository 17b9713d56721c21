/*
 * Stream-backed file: a name, an input stream and a size that may be set up front or filled in
 * lazily from the stream.
 */
package com.sydanex.framework.core.frws.file;

import java.io.InputStream;

public class StreamFileObj implements IStreamFileObj {

	private static final long serialVersionUID = 1L;

	private String fileName = "";

	private InputStream inputStream = null;
	
	private long fileSize = 0L;

	/**
	 * 构造一个空StreamFileObj对象
	 */
	public StreamFileObj() {

	}

	public StreamFileObj(String fileName, InputStream inputStream) {
		setFileName(fileName);
		setInputStream(inputStream);
	}
	
	public StreamFileObj(String fileName, long fileSize, InputStream inputStream) {
		setFileName(fileName);
		setFileSize(fileSize);
		setInputStream(inputStream);
	}

	@Override
	public String getFileName() {
		// A null name set through the setter is replaced by an empty string and stored.
		if (fileName == null) {
			fileName = "";
		}
		return this.fileName;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public long getFileSize() {
		// The size is read from available() only while no positive size was set: size 0 with 2048
		// bytes available caches 2048; on an exception the trace is printed and the old value is
		// returned.
		if(fileSize < 1 && this.inputStream != null){
			try{
				this.fileSize =  this.inputStream.available();	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return fileSize;
	}
	
	public void setFileSize(long fileSize){
		this.fileSize = fileSize;
	}
	
}
