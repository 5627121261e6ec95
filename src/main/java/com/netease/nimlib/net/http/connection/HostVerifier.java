package com.netease.nimlib.net.http.connection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates to the platform default verifier, substituting the host given at construction for the
 * name passed in.
 */
final class HostVerifier implements HostnameVerifier {
    final String host;

    HostVerifier(String host) {
        this.host = host;
    }

    // The certificate is always checked against the expected host, whatever name was connected to.
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, session);
    }
}
