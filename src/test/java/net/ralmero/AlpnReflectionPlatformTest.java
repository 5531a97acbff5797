package net.ralmero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import org.junit.Test;

public class AlpnReflectionPlatformTest {

    @Test
    public void setsProtocolNamesAndReadsNoneFromAnUnconnectedSocket() throws Exception {
        // after a Robolectric test in this JVM Conscrypt stands first among the security providers,
        // its sockets drop the application protocols and the JDK's TLS fails on its EC parameters:
        // the JDK's own TLS, without Conscrypt, for this test
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            AlpnReflectionPlatform platform = new AlpnReflectionPlatform(
                    SSLParameters.class.getMethod("setApplicationProtocols", String[].class),
                    SSLSocket.class.getMethod("getApplicationProtocol"));
            // SunJSSE is named so the context comes from the JDK and not from another provider.
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            SSLSocketFactory factory = context.getSocketFactory();
            SSLSocket socket = (SSLSocket) factory.createSocket();
            platform.configureTlsExtensions(socket, "localhost",
                    Arrays.asList(Protocol.HTTP_1_0, Protocol.HTTP_2, Protocol.HTTP_1_1));
            assertArrayEquals(new String[]{"h2", "http/1.1"}, socket.getSSLParameters().getApplicationProtocols());
            // No handshake has taken place, so no protocol has been selected.
            assertNull(platform.getSelectedProtocol(socket));
            try {
                platform.trustManager(factory);
                fail();
            } catch (UnsupportedOperationException expected) {
            }
            // looks its two methods up by hidden names; a failed look-up is caught, not thrown
            AlpnReflectionPlatform.buildIfSupported();
        } finally {
            if (conscrypt != null) {
                // Put back first in the list, so later tests see the same provider order.
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }
}
