package com.sydanex.framework.httpclient.client.part;

import com.sydanex.framework.core.frws.file.IStreamFileObj;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * Adapts an IStreamFileObj to the multipart PartSource contract, so a stream-backed file can be
 * uploaded without a local file.
 */
public class StreamFilePartSource implements PartSource {
    private IStreamFileObj streamFileObj = null;
    /**
     * With this constructor the wrapped object stays null until setStreamFileObj is called, and
     * every accessor below dereferences it.
     */
    public StreamFilePartSource(){

    }

    public StreamFilePartSource(IStreamFileObj streamFileObj){
        setStreamFileObj(streamFileObj);
    }

    /**
     * Gets the length of the file associated with this <code>FilePartSource</code>.
     *
     * @return the length.
     */
    public long getLength() {
        return streamFileObj.getFileSize();
    }

    /**
     * Gets the name of the file associated with this  <code>FilePartSource</code>.
     *
     * @return the file name.
     */
    public String getFileName() {
        return streamFileObj.getFileName();
    }

    /**
     * Creates a new <code>InputStream</code> for the file.
     *
     * @return the new input stream.
     *
     * @throws IOException if an IO problem occurs.
     */
    public InputStream createInputStream() throws IOException {
        // Each call asks the wrapped object for its stream; the multipart writer may call this
        // more than once.
        return streamFileObj.getInputStream();
    }

    public IStreamFileObj getStreamFileObj() {
        return streamFileObj;
    }
    public void setStreamFileObj(IStreamFileObj streamFileObj) {
        this.streamFileObj = streamFileObj;
    }
}
