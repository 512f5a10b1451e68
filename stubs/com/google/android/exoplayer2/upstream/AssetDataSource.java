/* Stand-in for ExoPlayer 2.11's AssetDataSource: reads from the app's assets ("asset:///x" or "file:///android_asset/x"). */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource extends BaseDataSource {
    private final AssetManager assetManager;

    public AssetDataSource(Context context) {
        this.assetManager = context.getAssets();
    }

    /**
     * Open failures surface here as a plain IOException; ExoPlayer wraps them in
     * AssetDataSourceException.
     */
    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        String path = dataSpec.uri.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring("/android_asset/".length());
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return skipFully(assetManager.open(path, AssetManager.ACCESS_RANDOM), dataSpec.position);
    }
}
