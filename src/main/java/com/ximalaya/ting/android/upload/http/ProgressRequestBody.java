/*
 * Wraps a request body so each chunk written to the network first checks for cancellation and then
 * reports cumulative progress on the main thread. Length and content type come from the wrapped
 * body. The total passed to the listener is the separate contentLength given at construction.
 */
package com.ximalaya.ting.android.upload.http;

import java.io.IOException;

import com.ximalaya.ting.android.upload.CancelCheck;
import com.ximalaya.ting.android.upload.util.ThreadUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;
    private final long contentLength;
    private final CancelCheck task;

    public ProgressRequestBody(RequestBody body, ProgressListener listener, long contentLength, CancelCheck task) {
        this.body = body;
        this.listener = listener;
        this.contentLength = contentLength;
        this.task = task;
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
        // Writes pass through ProgressSink via a buffer. The flush pushes any remaining buffered
        // bytes through the progress sink before writeTo returns.
        ProgressSink progressSink = new ProgressSink(sink);
        BufferedSink buffer = Okio.buffer(progressSink);

        body.writeTo(buffer);
        buffer.flush();
    }

    protected final class ProgressSink extends ForwardingSink {
        private int bytesWritten = 0;

        public ProgressSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            if (task == null && listener == null) {
                super.write(source, byteCount);
                return;
            }

            // Checked before each write, so a cancel stops the upload at the next chunk with
            // CancelledException, which HttpClient reports as status -2.
            if (task != null && task.isCancelled()) {
                throw new CancelCheck.CancelledException();
            }
            super.write(source, byteCount);
            bytesWritten += byteCount;
            if (listener != null) {
                // The runnable reads bytesWritten when it runs, so the listener may see a later
                // count than the write that queued it.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesWritten, contentLength);
                    }
                });
            }
        }
    }
}
