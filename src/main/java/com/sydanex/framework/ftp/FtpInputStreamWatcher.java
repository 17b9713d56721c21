/*
 * When a stream from an FTP transfer has been consumed, finishes the client's pending transfer
 * command and then returns the client to its pool. The client is returned even if completing the
 * command threw, and nothing happens if the client or the pool is null.
 */
package com.sydanex.framework.ftp;

import com.sydanex.framework.httpclient.client.watcher.CustomResponseConsumedWatcher;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 对ftp返回流，的消费监控
 */
public class FtpInputStreamWatcher implements CustomResponseConsumedWatcher {
    private FtpClientPool pool;
    private FTPClient client;

    public FtpInputStreamWatcher(FTPClient client, FtpClientPool pool) {
        this.client = client;
        this.pool = pool;
    }

    @Override
    public void responseConsumed() {
        if (client != null && pool != null) {
            try {
                client.completePendingCommand();
            } catch(IOException e) {
                e.printStackTrace();
            }
            pool.returnObject(client);
        }
    }
}
