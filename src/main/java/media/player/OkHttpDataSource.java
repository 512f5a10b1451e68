/*
 * Opens one HTTP request per open through the given OkHttpClient and returns the body stream. The
 * live Response is kept in a field, so getResponseHeaders and close act on it. A failed call or a
 * non-2xx code closes the response and throws HttpDataSourceException or
 * InvalidResponseCodeException. Close releases the response even if the base close throws.
 */
package media.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads http(s) media through the app's OkHttpClient. The requested range goes out as a Range
 * header, and the tag as the User-Agent.
 */
class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    private final OkHttpClient httpClient;
    private final String userAgent;
    private Response response;

    OkHttpDataSource(OkHttpClient httpClient, String userAgent) {
        this.httpClient = httpClient;
        this.userAgent = userAgent;
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec) throws IOException {
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        // A read from the start with an unset length sends no Range header, so the server returns
        // the whole body.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            // For example position 100 and length 50 ask for "bytes=100-149".
            String range = "bytes=" + dataSpec.position + "-";
            // With an unset length the range stays open-ended, e.g. position 100 gives
            // "bytes=100-".
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            builder.addHeader("Range", range);
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        try {
            response = httpClient.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (!response.isSuccessful()) {
            // Headers, code and message are copied before closeResponse, because it clears the
            // field they come from.
            Map<String, List<String>> headers = response.headers().toMultimap();
            int code = response.code();
            String message = response.message();
            closeResponse();
            throw new InvalidResponseCodeException(code, message, headers, dataSpec);
        }
        InputStream stream = response.body().byteStream();
        // A server that ignores the Range header answers 200 with the whole body, so the bytes
        // before the position are skipped here.
        if (response.code() == 200 && dataSpec.position != 0) {
            try {
                return skipFully(stream, dataSpec.position);
            } catch (IOException e) {
                closeResponse();
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
        }
        return stream;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Empty before the first successful open and after close, since closeResponse nulls the
        // field.
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally block releases the response even when the base close throws.
            super.close();
        } finally {
            closeResponse();
        }
    }

    /**
     * Calling it again does nothing, because the field is nulled after closing.
     */
    private void closeResponse() {
        if (response != null) {
            response.close();
            response = null;
        }
    }
}
