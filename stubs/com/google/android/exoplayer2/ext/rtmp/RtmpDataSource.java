/* Stand-in for ExoPlayer 2.11's RTMP extension data source: RTMP needs the native librtmp, which is not here, so open fails. */
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public final class RtmpDataSource extends BaseDataSource {

    public RtmpDataSource() {
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        throw new IOException("RTMP is not supported: " + dataSpec.uri);
    }
}
