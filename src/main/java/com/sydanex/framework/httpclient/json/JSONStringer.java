/*
 * Writes JSON into an in-memory StringWriter; toString returns that text only in mode 'd',
 * otherwise null.
 */
package com.sydanex.framework.httpclient.json;

import java.io.StringWriter;

import org.json.JSONWriter;

public class JSONStringer extends JSONWriter {
	public JSONStringer() {
		super(new StringWriter());
	}

	public String toString() {
		return mode == 'd' ? this.writer.toString() : null;
	}
}
