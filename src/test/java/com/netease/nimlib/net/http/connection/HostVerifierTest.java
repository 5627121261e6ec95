/*
 * Checks HostVerifier against a session whose only answer is the peer certificate. A dynamic Proxy
 * implements SSLSession: it returns the certificate parsed from the PEM text for
 * getPeerCertificates and null for every other method. Verification passes when the verifier's
 * fixed host matches the certificate, whatever name is passed in, and fails for a different fixed
 * host even when the passed name matches the certificate.
 */
package com.netease.nimlib.net.http.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session's certificate is checked against the fixed host, whatever name was used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostVerifierTest {
    /** Self-signed, subject and DNS name "localhost". */
    private static final String LOCALHOST_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBVjCB/aADAgECAghhnPFva7AoETAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwls\n"
            + "b2NhbGhvc3QwIBcNMjYxMjEyMjEwNjIxWhgPMjEyNjExMTgyMTA2MjFaMBQxEjAQ\n"
            + "BgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLLDrBTY\n"
            + "ZV+XlD0eQy6oPzBW5yR2nWScELErsDPL5ePFh5uMQPdv1gUV8QH7DX8a57sNv5Pu\n"
            + "TtgvmY+IoqRoQ22jNzA1MB0GA1UdDgQWBBTRLZVZ4JefD3aDfwqkU0iwvkNGqjAU\n"
            + "BgNVHREEDTALgglsb2NhbGhvc3QwCgYIKoZIzj0EAwIDSAAwRQIhALNzd32jMuWw\n"
            + "Cr7H9GJYxryXvlvyP5kSZBv78LC3ttmtAiArhtMGKbnSRj/zciA70qoL6wy3wwCa\n"
            + "Gp1IXpQ4mpnuwQ==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void checksTheFixedHost() throws Exception {
        // The PEM text is parsed as an X.509 certificate from its ASCII bytes.
        final Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(LOCALHOST_PEM.getBytes(StandardCharsets.US_ASCII)));
        // Every other method returns null; for a method with a primitive return type, such as
        // getCreationTime, that null throws NullPointerException on unboxing, so verify may call
        // only methods that return objects.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) ->
                        "getPeerCertificates".equals(method.getName()) ? new Certificate[]{cert} : null);
        // The name "anything.example" is ignored; only the fixed host "localhost" is matched
        // against the certificate.
        assertTrue(new HostVerifier("localhost").verify("anything.example", session));
        // A fixed host that differs from the certificate fails, even though the passed name
        // "localhost" matches it.
        assertFalse(new HostVerifier("other.example").verify("localhost", session));
    }
}
