/*
 * Static OkHttp helpers for GET and POST calls, each building a fresh OkHttpClient per call. The
 * synchronous methods return the response body as a string, or null on any failure. The
 * asynchronous ones hand the call to OkHttp and report through the given Callback.
 */
package network;

import okhttp3.MediaType;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.Callback;
import app.strings.StringDecoder;

import java.io.IOException;

public class NetworkHelper {
    public static String getSync(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        String body = null;
        // try-with-resources closes the response; any exception, including one from a missing
        // body, leaves body null.
        try (Response response = client.newCall(request).execute()) {
            body = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public static void getAsync(String url, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public static String postForm(String url, String json) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.xorToString(new byte[]{}, "")), json);
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-successful status is turned into an IOException so it takes the same
            // null-returning path as a network failure.
            if (!response.isSuccessful()) {
                throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + response);
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void postAsync(String url, Callback callback) {
        StringDecoder.xorToString(new byte[]{}, "");
        OkHttpClient client = new OkHttpClient();
        MediaType.parse(StringDecoder.xorToString(new byte[]{}, ""));
        // The request carries an empty form body.
        FormBody body = new FormBody.Builder().build();
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // enqueue returns at once, and the callback later runs on an OkHttp worker thread.
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
