/* Stand-in for ExoPlayer 2.11's DataSchemeDataSource: reads the bytes of a "data:" Uri. */
package com.google.android.exoplayer2.upstream;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

public final class DataSchemeDataSource extends BaseDataSource {

    public DataSchemeDataSource() {
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        String s = dataSpec.uri.toString();
        int comma = s.indexOf(',');
        // Throws a plain IOException here; ExoPlayer throws ParserException, an IOException
        // subclass, for a malformed data Uri.
        if (!s.startsWith("data:") || comma < 0) {
            throw new IOException("Unexpected URI format: " + dataSpec.uri);
        }
        String header = s.substring("data:".length(), comma);
        String data = s.substring(comma + 1);
        byte[] bytes;
        try {
            bytes = header.contains(";base64") ? Base64.decode(data, Base64.DEFAULT)
                    : URLDecoder.decode(data, "US-ASCII").getBytes("US-ASCII");
        } catch (IllegalArgumentException e) {
            throw new IOException("Error while parsing data: " + e.getMessage());
        }
        return skipFully(new ByteArrayInputStream(bytes), dataSpec.position);
    }
}
