/*
 * Read-only view of one log entry: when it was created and its text.
 */
package com.sydanex.framework.core.log;

import java.util.Date;

public interface Log {
	Date getCreateTime();
	String getContent();
}
