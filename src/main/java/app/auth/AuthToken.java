package app.auth;

public class AuthToken {

    private String token;
    private long expiryTime;

    public String getToken() {
        return token;
    }

    // true when the token has expired or was never set
    public boolean isValid() {
        return System.currentTimeMillis() > expiryTime || token == null;
    }

    public void setToken(String token, long expiresInSeconds) {
        // The value is converted to milliseconds. For example, 7200 seconds gives now + 7,200,000
        // ms.
        this.expiryTime = System.currentTimeMillis() + expiresInSeconds * 1000;
        this.token = token;
    }
}
