/* Stand-in for ExoPlayer 2.11's ContentDataSource: reads a content:// Uri through the ContentResolver. */
package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ContentDataSource extends BaseDataSource {
    private final ContentResolver resolver;

    public ContentDataSource(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Uses openInputStream, not ExoPlayer's openAssetFileDescriptor, and throws its exceptions
     * unwrapped.
     */
    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        InputStream in = resolver.openInputStream(dataSpec.uri);
        if (in == null) {
            throw new FileNotFoundException("Could not open " + dataSpec.uri);
        }
        return skipFully(in, dataSpec.position);
    }
}
