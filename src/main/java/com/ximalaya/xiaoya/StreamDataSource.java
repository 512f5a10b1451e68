/*
 * Supplies the ExtractorMediaSource built in DefaultPlayer.prepareMedia with a DataSource that
 * keeps the start offset and an empty Uri. open echoes the requested length, read delivers no
 * bytes, and close and the transfer listener do nothing.
 */
package com.ximalaya.xiaoya;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;
import java.util.Map;

public final class StreamDataSource implements DataSource {

    private long offset;
    private Uri uri;

    public StreamDataSource(long offset) {
        this.offset = offset;
        Uri.Builder builder = new Uri.Builder();
        uri = builder.build();
    }


    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    @Override
    public long open(DataSpec dataSpec) {
        new StringBuilder("\n\n\nopen: mNativePrinter").append(offset).append(", dataSpec.position=").append(dataSpec.position)
                .append(", dataSpec.length=").append(dataSpec.length);
        // Returns the DataSpec's own length, which is C.LENGTH_UNSET when the request is
        // open-ended.
        return dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        // Reports zero bytes on each call and leaves buffer untouched.
        return 0;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // No headers are kept; this returns null rather than an empty map.
        return null;
    }

    @Override
    public void close() {
    }
}
