/*
 * Declares one no-argument callback, responseConsumed, for implementers to act on.
 */
package com.sydanex.framework.httpclient.client.watcher;

public interface CustomResponseConsumedWatcher {
    public void responseConsumed();
}
