/* Stand-in for ExoPlayer 2.11's FileDataSource: reads a local file. */
package com.google.android.exoplayer2.upstream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource extends BaseDataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    public FileDataSource() {
    }

    /**
     * Uses a FileInputStream and skip; ExoPlayer seeks a RandomAccessFile.
     */
    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        try {
            return skipFully(new FileInputStream(dataSpec.uri.getPath()), dataSpec.position);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }
}
