/* Stand-in for ExoPlayer 2.11's BaseDataSource: here the base of the data sources that read from an InputStream. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseDataSource implements DataSource {
    private InputStream stream;
    private Uri uri;
    private long bytesRemaining;

    /** Opens dataSpec.uri, positioned at dataSpec.position. */
    protected abstract InputStream openStream(DataSpec dataSpec) throws IOException;

    /**
     * Ignores the listener in this stub; ExoPlayer's BaseDataSource keeps it and reports transfer
     * start, bytes and end to it.
     */
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    /**
     * Returns dataSpec.length unchanged, even when it is unset; ExoPlayer's file and asset sources
     * work out the remaining length when they can.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        stream = openStream(dataSpec);
        bytesRemaining = dataSpec.length;
        return dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
        int read = stream.read(buffer, offset, toRead);
        if (read < 0) {
            if (bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            stream = null;
        }
    }

    /** Skips exactly count bytes of in and returns it. */
    protected static InputStream skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    in.close();
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
        return in;
    }
}
