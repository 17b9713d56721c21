/*
 * Wraps an HTTP response body stream. The watcher is handed to the parent stream, and this class
 * also keeps it to read headers from the watcher's HTTP method.
 */
package com.sydanex.framework.httpclient.client.stream;

import com.sydanex.framework.httpclient.client.watcher.HttpResponseInputStreamWatcher;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Header;

public class HttpResponseAutoCloseInputStream extends CustomAutoCloseInputStream {
    private HttpResponseInputStreamWatcher watcher=null;
    private long contentLength = 0;
    public HttpResponseAutoCloseInputStream(InputStream in, long contentLength, HttpResponseInputStreamWatcher watcher) {
        super(in, watcher);
        this.contentLength = contentLength;
        this.watcher = watcher;
    }
    public String getResponseHeader(String headerName){
        // Both a missing watcher and an absent header yield an empty string.
        if(watcher == null){
            return "";
        }
        Header header = watcher.getHttpMethod().getResponseHeader(headerName);
        return header == null ? "" : header.getValue();
    }
    @Override
    public int available() throws IOException{
        // This is always the length given at construction, truncated to int, and reading does not
        // lower it.
        return (int)contentLength;
    }
}
