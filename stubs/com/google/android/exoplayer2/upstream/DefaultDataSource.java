/* Stand-in for ExoPlayer 2.11's DefaultDataSource: reads file, asset, content, rawresource, data and http(s) Uris. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource extends BaseDataSource {
    private final Context context;
    private final String userAgent;

    public DefaultDataSource(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (Util.isLocalFileUri(dataSpec.uri)) {
            String path = dataSpec.uri.getPath();
            return path != null && path.startsWith("/android_asset/")
                    ? new AssetDataSource(context).openStream(dataSpec)
                    : new FileDataSource().openStream(dataSpec);
        } else if ("asset".equals(scheme)) {
            return new AssetDataSource(context).openStream(dataSpec);
        } else if ("content".equals(scheme)) {
            return new ContentDataSource(context).openStream(dataSpec);
        } else if ("rawresource".equals(scheme)) {
            return new RawResourceDataSource(context).openStream(dataSpec);
        } else if ("data".equals(scheme)) {
            return new DataSchemeDataSource().openStream(dataSpec);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            return openHttp(dataSpec);
        }
        // Any other scheme fails here; ExoPlayer's DefaultDataSource hands it to its HTTP source
        // instead.
        throw new IOException("Unsupported scheme: " + dataSpec.uri);
    }

    private InputStream openHttp(DataSpec dataSpec) throws IOException {
        HttpURLConnection connection;
        int code;
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += (dataSpec.position + dataSpec.length - 1);
                }
                connection.setRequestProperty("Range", range);
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
        if (code < 200 || code > 299) {
            String message = connection.getResponseMessage();
            Map<String, List<String>> headers = connection.getHeaderFields();
            connection.disconnect();
            throw new HttpDataSource.InvalidResponseCodeException(code, message, headers, dataSpec);
        }
        // Bytes are read later by BaseDataSource, so read errors are not wrapped as TYPE_READ
        // HttpDataSourceExceptions, unlike ExoPlayer's DefaultHttpDataSource.
        InputStream in = connection.getInputStream();
        // A server that ignores the Range header answers 200 with the whole body.
        return code == 200 ? skipFully(in, dataSpec.position) : in;
    }
}
