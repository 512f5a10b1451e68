package app.http;

import okhttp3.RequestBody;

/**
 * Supplies a request body when the request is built, for a parameter marked @Body.
 */
public interface BodyProvider {

    RequestBody createBody();
}
