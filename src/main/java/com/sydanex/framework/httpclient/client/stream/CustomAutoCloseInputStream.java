/*
 * Wraps a response body stream and releases it at the first end-of-stream or close, whichever
 * comes first. Both paths meet in notifyWatcher, where streamOpen acts as a one-shot flag, so the
 * wrapped stream is closed and the watcher told exactly once. Once the end has been reached, reads
 * keep returning -1 until the caller closes; after that they throw.
 */
package com.sydanex.framework.httpclient.client.stream;

import com.sydanex.framework.httpclient.client.watcher.CustomResponseConsumedWatcher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closes the wrapped stream once it is read to the end or closed, and then tells the watcher the
 * response has been consumed. The watcher is told only once and may be null.
 */
public class CustomAutoCloseInputStream extends FilterInputStream {
    /**
     * 被包装的流是否还未关闭
     */
    private boolean streamOpen = true;

    /**
     * 调用者是否已经调用过close
     */
    private boolean selfClosed = false;

    private CustomResponseConsumedWatcher watcher = null;

    public CustomAutoCloseInputStream(InputStream in, CustomResponseConsumedWatcher watcher) {
        super(in);
        this.watcher = watcher;
    }

    @Override
    public int read() throws IOException {
        int b = -1;
        if (isReadAllowed()) {
            b = super.read();
            checkClose(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int l = -1;
        if (isReadAllowed()) {
            l = super.read(b, off, len);
            checkClose(l);
        }
        return l;
    }

    @Override
    public void close() throws IOException {
        if (!selfClosed) {
            // Set before notifying, so a second close is a no-op even if the first one threw.
            selfClosed = true;
            notifyWatcher();
        }
    }

    /**
     * 读到流末尾时关闭流并通知
     */
    private void checkClose(int readResult) throws IOException {
        if (readResult == -1) {
            notifyWatcher();
        }
    }

    /**
     * 被包装的流已关闭时返回false；调用者已经close后再读则抛出异常
     */
    private boolean isReadAllowed() throws IOException {
        if (!streamOpen && selfClosed) {
            throw new IOException("Attempted read on closed stream.");
        }
        return streamOpen;
    }

    private void notifyWatcher() throws IOException {
        if (streamOpen) {
            // Cleared before super.close, so a failing close is not retried; the finally block
            // still notifies the watcher, and the close failure then propagates.
            streamOpen = false;
            try {
                super.close();
            } finally {
                if (watcher != null) {
                    watcher.responseConsumed();
                }
            }
        }
    }
}
