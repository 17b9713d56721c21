/*
 * File object whose content is read from an input stream, with a size reported separately.
 */
package com.sydanex.framework.core.frws.file;

import java.io.InputStream;

public interface IStreamFileObj extends IFileObj {

	public InputStream getInputStream();
	
	public long getFileSize();
	
}
