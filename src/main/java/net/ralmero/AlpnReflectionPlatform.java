/*
 * Plugs ALPN into OkHttp's Platform through two methods found by reflection: one is applied to a
 * socket's SSLParameters to offer protocol names, and the other is invoked on the SSLSocket to
 * read the negotiated protocol. buildIfSupported looks both up and returns an instance, or null
 * when either is missing, so callers must check for null. Offering protocols copies the socket's
 * parameters, changes the copy and writes it back.
 */
package net.ralmero;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

import androidx.annotation.Nullable;

import okhttp3.internal.Util;

import app.strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ALPN über SSLParameters setzen, per Reflection.
 */
final class AlpnReflectionPlatform extends Platform {

    /**
     * Invoked on an SSLParameters object with a single String[] argument.
     */
    final Method setProtocolMethod;
    /**
     * Invoked on the SSLSocket with no arguments; its result is cast to String.
     */
    final Method getProtocolMethod;

    AlpnReflectionPlatform(Method setProtocolMethod, Method getProtocolMethod) {
        this.setProtocolMethod = setProtocolMethod;
        this.getProtocolMethod = getProtocolMethod;
    }

    @Override public void configureTlsExtensions(
            SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        try {
            // getSSLParameters hands out a copy, so changes reach the socket only through the
            // setSSLParameters call below, which must follow the invoke.
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            List<String> names = alpnProtocolNames(protocols);
            // The array is wrapped in a one-element Object[] so that the whole String[] becomes
            // the single argument instead of being spread as varargs.
            setProtocolMethod.invoke(sslParameters, new Object[] {
                    names.toArray(new String[names.size()])});
            sslSocket.setSSLParameters(sslParameters);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown as an unchecked AssertionError that carries the
            // original exception as its cause.
            throw Util.assertionError(StringDecoder.xorToString(new byte[] {}, ""), e);
        }
    }

    @Override public @Nullable String getSelectedProtocol(SSLSocket socket) {
        try {
            // A null result is also mapped to null by the check below.
            String alpnResult = (String) getProtocolMethod.invoke(socket);
            // Ein leerer String bedeutet: kein Protokoll gewählt.
            return alpnResult != null && !alpnResult.equals("") ? alpnResult : null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw Util.assertionError(StringDecoder.xorToString(new byte[] {}, ""), e);
        }
    }

    @Override public X509TrustManager trustManager(SSLSocketFactory sslSocketFactory) {
        // Always throws, so this platform cannot supply a trust manager from a socket factory.
        throw new UnsupportedOperationException(StringDecoder.xorToString(new byte[] {}, ""));
    }

    public static AlpnReflectionPlatform buildIfSupported() {
        try {
            Method setProtocol = SSLParameters.class.getMethod(
                    StringDecoder.xorToString(new byte[] {}, ""), String[].class);
            Method getProtocol = SSLSocket.class.getMethod(
                    StringDecoder.xorToString(new byte[] {}, ""));
            return new AlpnReflectionPlatform(setProtocol, getProtocol);
        } catch (NoSuchMethodException ignored) {
        }

        // Reached only when getMethod throws NoSuchMethodException for either method.
        return null;
    }
}
