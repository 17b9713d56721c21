/*
 * Base contract for file objects: a serializable value that exposes a file name.
 */
package com.sydanex.framework.core.frws.file;

import java.io.Serializable;

public interface IFileObj extends Serializable {

	public String getFileName();
	
}
