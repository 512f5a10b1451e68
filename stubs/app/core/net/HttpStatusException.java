/* Stand-in for the in-house network layer's error for a non-success HTTP status. */
package app.core.net;

public class HttpStatusException extends RuntimeException {

    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super("HTTP " + statusCode + (message != null ? ": " + message : ""));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
