/*
 * Wraps another RequestBody, passing through its length and content type. When the body is
 * written, a ForwardingSink sits between the body and the real sink. It counts each chunk after
 * passing it on and reports the running total and the total length to the listener.
 */
package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.Request2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps one multipart part and reports the bytes written to its listener.
 */
public final class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final Request2 request;
    private final Request2.ProgressListener listener;

    public ProgressRequestBody(RequestBody body, Request2 request, Request2.ProgressListener listener) {
        this.body = body;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before writing starts. It is -1 when the wrapped body does not
        // know its length.
        final long contentLength = contentLength();
        BufferedSink buffer = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // The listener runs on whatever thread writes the body, after each chunk, with a
                // cumulative count.
                listener.onProgress(request, bytesWritten, contentLength);
            }
        });
        body.writeTo(buffer);
        // Without this flush, bytes left in the Okio buffer would never reach the sink, and the
        // last chunk would never be reported.
        buffer.flush();
    }
}
