/*
 * Supplies HTTPS helpers: a new CompatSSLSocketFactory per createSslSocketFactory call, and one
 * shared static hostname verifier returned by getAllowAllHostnameVerifier.
 */
package com.ximalaya.xiaoya.internal.core.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class TrustAllSslUtils {

    // Delegates to the platform's default hostname verification
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public final boolean verify(String hostname, SSLSession session) {
            // Looks up the default verifier on each check, so a default installed later through
            // HttpsURLConnection is used.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public static SSLSocketFactory createSslSocketFactory() {
        return new CompatSSLSocketFactory();
    }

    public static HostnameVerifier getAllowAllHostnameVerifier() {
        return HOSTNAME_VERIFIER;
    }

}
