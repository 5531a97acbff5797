package network;

import http.ContentType;
import http.FormContent;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestContent;
import http.ResponseCallback;
import app.strings.StringDecoder;

import java.io.IOException;

public class NetworkHelper {
    public static String getSync(String url) {
        HttpClient client = new HttpClient();
        HttpRequest request = new HttpRequest.Builder().url(url).build();
        String body = null;
        try (HttpResponse response = client.newCall(request).execute()) {
            body = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    public static void getAsync(String url, ResponseCallback callback) {
        HttpClient client = new HttpClient();
        HttpRequest request = new HttpRequest.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public static String postForm(String url, String json) {
        HttpClient client = new HttpClient();
        RequestContent body = RequestContent.create(ContentType.parse(StringDecoder.xorToString(new byte[]{}, "")), json);
        HttpRequest request = new HttpRequest.Builder().url(url).post(body).build();
        String result = null;
        try {
            HttpResponse response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + response);
            }
            result = response.body().string();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void postAsync(String url, ResponseCallback callback) {
        StringDecoder.xorToString(new byte[]{}, "");
        HttpClient client = new HttpClient();
        ContentType.parse(StringDecoder.xorToString(new byte[]{}, ""));
        FormContent body = new FormContent.Builder().build();
        HttpRequest request = new HttpRequest.Builder().url(url).post(body).build();
        try {
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
