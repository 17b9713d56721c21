package com.sydanex.framework.httpclient.client.part;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * FilePart that writes the file name as UTF-8 instead of ASCII, so non-ASCII names such as
 * Chinese survive the upload, and that reports an unknown length when the source gives 0 or
 * less. An unknown length makes the whole multipart body be sent chunked, and the data is still
 * read from the source up to its end.
 */
public class CustomFilePart extends FilePart {

    public CustomFilePart(String name, PartSource partSource) {
        super(name, partSource);
    }

    @Override
    protected void sendDispositionHeader(OutputStream out) throws IOException {
        out.write(CONTENT_DISPOSITION_BYTES);
        out.write(QUOTE_BYTES);
        // The field name stays ASCII. The names made by HttpRequestExecutor are "file" followed by
        // digits.
        out.write(EncodingUtil.getAsciiBytes(getName()));
        out.write(QUOTE_BYTES);
        String filename = getSource().getFileName();
        // A source with no file name gets no filename attribute at all.
        if (filename != null) {
            out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
            out.write(QUOTE_BYTES);
            out.write(EncodingUtil.getBytes(filename, "UTF-8"));
            out.write(QUOTE_BYTES);
        }
    }

    @Override
    protected long lengthOfData() throws IOException {
        // A length of exactly 0 also counts as unknown, so an empty file is sent chunked too.
        long length = getSource().getLength();
        return length > 0 ? length : -1;
    }
}
