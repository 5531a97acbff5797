/*
 * Runs one GET through a shared OkHttp client as soon as it is constructed, and reports the
 * outcome at most once, on the main thread. OkHttp's callback threads and a rejected URL both go
 * through finish, which posts to a main-looper Handler. There the state moves from RUNNING to a
 * final value once, so a later result or a cancel cannot cause a second callback.
 */
package net.draravel;

import android.os.Handler;
import android.os.Looper;

import http.Listener;
import http.Request;
import http.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * A GET of one URL, started by the constructor. The listener hears the outcome on the main
 * thread, with this request; from then on the state tells it.
 */
public class UrlRequest extends Request {

    public enum RequestState {
        RUNNING,
        SUCCESS,
        FAILED,
        ERROR,
        CANCELED
    }

    /**
     * A single client serves every request, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    final String url;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Call call;
    /**
     * The state is only read and written on the main thread, by finish's runnable and by cancel.
     */
    private RequestState state = RequestState.RUNNING;

    public UrlRequest(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
        try {
            call = CLIENT.newCall(new okhttp3.Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            // not an http(s) URL
            finish(RequestState.ERROR, null, e);
            // The method returns before enqueue, leaving call null, which cancel checks for.
            return;
        }
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                finish(RequestState.ERROR, null, e);
            }

            @Override public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Reading the whole body can throw IOException, which turns an answer that did
                    // arrive into ERROR.
                    Response result = new Response(response.code(), response.body().string());
                    // isSuccessful covers codes 200 to 299; a 404, for example, goes to FAILED
                    // with its body text.
                    finish(response.isSuccessful() ? RequestState.SUCCESS : RequestState.FAILED, result, null);
                } catch (IOException e) {
                    finish(RequestState.ERROR, null, e);
                }
            }
        });
    }

    public RequestState getState() {
        return state;
    }

    /** Stops the transfer; a running request then stays silent. Called on the main thread. */
    public void cancel() {
        // Only RUNNING becomes CANCELED, so a finished state is kept; a finish runnable still
        // queued then sees a state other than RUNNING and returns.
        if (state == RequestState.RUNNING) state = RequestState.CANCELED;
        if (call != null) call.cancel();
    }

    private void finish(final RequestState result, final Response response, final Throwable error) {
        handler.post(new Runnable() {
            @Override public void run() {
                // This drops the outcome if cancel ran first or a result has already landed.
                if (state != RequestState.RUNNING) return;
                state = result;
                if (result == RequestState.SUCCESS) {
                    listener.onSuccess(UrlRequest.this, response);
                } else if (result == RequestState.FAILED) {
                    listener.onFailure(UrlRequest.this, response.code(), response.body());
                } else {
                    // ERROR always passes a null response, even when an answer came but its body
                    // failed to read.
                    listener.onError(UrlRequest.this, error, null);
                }
            }
        });
    }
}
