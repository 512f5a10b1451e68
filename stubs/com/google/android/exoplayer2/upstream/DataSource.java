/* Stand-in for ExoPlayer 2.11's DataSource: a readable source of media bytes. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);

    /** Opens the source to read dataSpec; returns the number of bytes that can be read, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns the count read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    void close() throws IOException;
}
