package net.ralmero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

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
        AlpnReflectionPlatform platform = new AlpnReflectionPlatform(
                SSLParameters.class.getMethod("setApplicationProtocols", String[].class),
                SSLSocket.class.getMethod("getApplicationProtocol"));
        SSLSocketFactory factory = SSLContext.getDefault().getSocketFactory();
        SSLSocket socket = (SSLSocket) factory.createSocket();
        platform.configureTlsExtensions(socket, "localhost",
                Arrays.asList(Protocol.HTTP_1_0, Protocol.HTTP_2, Protocol.HTTP_1_1));
        assertArrayEquals(new String[]{"h2", "http/1.1"}, socket.getSSLParameters().getApplicationProtocols());
        assertNull(platform.getSelectedProtocol(socket));
        try {
            platform.trustManager(factory);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // looks its two methods up by hidden names; a failed look-up is caught, not thrown
        AlpnReflectionPlatform.buildIfSupported();
    }
}
