/*
 * Every createSocket overload asks the delegate for a socket and passes it through enableProtocols
 * before returning it. Cipher suite queries go straight to the delegate, so only the enabled
 * protocol versions differ from the platform default.
 */
package com.ximalaya.xiaoya.internal.core.http.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's default TLS socket factory, with TLSv1.1 and TLSv1.2 switched on for every socket
 * it makes, as older Android versions support them but leave them off. Certificates are checked by
 * the platform as usual.
 */
final class CompatSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    CompatSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments make init use the platform's default key managers, trust managers and
            // secure random source.
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A missing TLS provider or a failed init is rethrown unchecked, so construction fails
            // instead of leaving delegate unset.
            throw new IllegalStateException(e);
        }
    }

    private static Socket enableProtocols(Socket socket) {
        // Plain sockets are returned unchanged; only an SSLSocket has protocols to adjust.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // This is a mutable copy, because Arrays.asList gives a fixed-size list and protocols
            // are appended to it. Protocols that are already on stay on, in their order.
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                // A protocol is added only when the socket supports it, which keeps
                // setEnabledProtocols from rejecting the list, and only when it is off, so nothing
                // is listed twice. For example, enabled [TLSv1] with supported [TLSv1, TLSv1.1,
                // TLSv1.2] becomes [TLSv1, TLSv1.1, TLSv1.2].
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * TLS is layered over the already connected socket s; autoClose decides whether closing the
     * TLS socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
