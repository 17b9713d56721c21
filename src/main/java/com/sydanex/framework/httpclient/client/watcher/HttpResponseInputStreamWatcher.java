/*
 * When told the response was consumed, releases the connection of the HTTP method given at
 * construction, and exposes that method so headers can be read from it.
 */
package com.sydanex.framework.httpclient.client.watcher;

import org.apache.commons.httpclient.HttpMethod;

public class HttpResponseInputStreamWatcher implements CustomResponseConsumedWatcher {
    HttpMethod httpMethod = null;
    public HttpResponseInputStreamWatcher(HttpMethod method){
        httpMethod = method;
    }
    @Override
    public void responseConsumed() {
        // A null method makes the callback a no-op.
        if(httpMethod != null){
            httpMethod.releaseConnection();
        }
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }
}
