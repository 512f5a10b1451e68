/*
 * Configures an OkHttp client builder for TLS 1.2 and wraps an SSLSocketFactory so that each SSL
 * socket it creates offers only TLSv1.2. enableTls12OnPreLollipop builds a TLSv1.2 SSLContext from
 * the trust manager supplied by TlsSecurityHelper and installs a Tls12SocketFactory over that
 * context's factory. It then sets an ordered list of connection specs. Each createSocket override
 * lets the wrapped factory create the socket and then limits its enabled protocols. Cipher suite
 * queries pass straight through to the wrapped factory.
 */
package com.ximalaya.ting.kid.tls;

import android.os.Build;
import android.util.Log;

import com.ximalaya.ting.kid.tls.trust.TlsSecurityHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * Set once in the static block; the same array is handed to every socket.
     */
    private static final String[] enabledProtocols;

    /**
     * Creates every socket; this class only changes the protocols afterwards.
     */
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    static {
        enabledProtocols = new String[] { "TLSv1.2" };
    }

    /**
     * Any exception during setup is logged, and the builder is returned in whatever state it
     * reached, so the caller always gets a builder back.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        try {
            final X509TrustManager trustManager = TlsSecurityHelper.createTrustManager();
            // When the helper returns null, no socket factory is set here and OkHttp keeps its
            // default one, but the connection specs below are still applied.
            if (trustManager != null) {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers mean no client certificate is offered; trust decisions come
                // only from the given trust manager.
                sc.init(null, new TrustManager[]{ trustManager }, new SecureRandom());
                builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);
            }
            ConnectionSpec cs1 = ConnectionSpec.COMPATIBLE_TLS;
            // Copies COMPATIBLE_TLS but narrows it to TLS 1.2 and the listed ECDHE/DHE suites,
            // with TLS extensions enabled.
            ConnectionSpec cs2 = new ConnectionSpec.Builder(cs1)
                            .supportsTlsExtensions(true)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                            .build();
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(cs2);
            // OkHttp tries specs in list order, so the strict TLS 1.2 spec is attempted first.
            // Above KITKAT_WATCH (API 20) the broader compatible spec is added as a fallback.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                specs.add(cs1);
            }
            // CLEARTEXT keeps plain http URLs allowed; without it OkHttp rejects requests that do
            // not use TLS.
            specs.add(ConnectionSpec.CLEARTEXT);
            builder.connectionSpecs(specs);
            Log.v("Tls12SocketFactory", "enableTls12OnPreLollipop done " + trustManager);
        } catch (Exception e) {
            Log.e("Tls12SocketFactory", "enableTls12OnPreLollipop", e);
        }
        return builder;
    }

    /**
     * Non-SSL sockets are returned unchanged. For SSL sockets every protocol except TLSv1.2 is
     * disabled, so the handshake can only negotiate TLSv1.2.
     */
    private Socket enableTls12Protocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket s in SSL; autoClose decides whether closing the result
        // also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableTls12Protocols(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Passed through unchanged, because only protocols, not cipher suites, are restricted on
        // each socket.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // The remaining overrides follow the same pattern: the delegate creates and connects the
        // socket, then its protocols are limited.
        Socket socket = delegate.createSocket(host, port);
        enableTls12Protocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls12Protocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls12Protocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls12Protocols(socket);
        return socket;
    }

}
