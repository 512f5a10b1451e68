/* Stand-in for ExoPlayer 2.11's RawResourceDataSource: reads a raw resource given as "rawresource:///<id>". */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource extends BaseDataSource {
    private final Resources resources;

    public RawResourceDataSource(Context context) {
        this.resources = context.getResources();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }

    /**
     * Throws plain IOException and FileNotFoundException; ExoPlayer throws
     * RawResourceDataSourceException and opens the resource through openRawResourceFd.
     */
    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        int id;
        try {
            id = Integer.parseInt(dataSpec.uri.getLastPathSegment());
        } catch (NumberFormatException | NullPointerException e) {
            throw new IOException("Resource identifier must be an integer: " + dataSpec.uri);
        }
        try {
            return skipFully(resources.openRawResource(id), dataSpec.position);
        } catch (Resources.NotFoundException e) {
            throw new FileNotFoundException("No raw resource " + id);
        }
    }
}
