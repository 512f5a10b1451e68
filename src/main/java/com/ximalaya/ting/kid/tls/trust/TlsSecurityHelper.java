/*
 * Supplies TLS trust and web view settings, with behavior switched by DeviceUtils.isSecureMode.
 * createTrustManager returns the platform's default X509 trust manager unless that mode is on, in
 * which case it returns null. allowMixedContent also acts only when the mode is off. onSslError
 * cancels the request on every SSL error reported to a web view.
 */
package com.ximalaya.ting.kid.tls.trust;

import android.os.Build;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsSecurityHelper {
    public static HostnameVerifier createHostnameVerifier() {
        return null;
    }

    public static X509TrustManager createTrustManager() {
        // A null result makes Tls12SocketFactory.enableTls12OnPreLollipop skip installing its own
        // socket factory.
        return DeviceUtils.isSecureMode() ? null : platformTrustManager();
    }

    public static void onSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Cancelling rather than proceeding stops the load on any certificate problem; neither the
        // view nor the error is inspected.
        handler.cancel();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA certificates.
            factory.init((KeyStore) null);
            // The first X509 trust manager found is returned. null results if there is none or if
            // initialization throws.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // fall through
        }
        return null;
    }

    public static void allowMixedContent(WebSettings settings) {
        if (DeviceUtils.isSecureMode()) return;

        // setMixedContentMode exists only from Lollipop on; older versions keep their default
        // mixed-content handling.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, passive mixed content only; scripts and frames stay blocked
            settings.setMixedContentMode(2);
        }
    }
}
