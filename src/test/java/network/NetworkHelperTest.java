/*
 * Drives NetworkHelper's synchronous and asynchronous calls against two LocalServer instances, one
 * answering 200 "ok" and one answering 500 "no". Sync calls are expected to return the body or
 * null. Async calls report through an okhttp Callback whose answers land in a queue that the test
 * polls.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;

public class NetworkHelperTest {

    private final LocalServer ok;
    private final LocalServer failing;

    /**
     * JUnit makes a new instance for each test, so each test gets its own servers and request
     * lists.
     */
    public NetworkHelperTest() throws IOException {
        ok = new LocalServer(200, "ok");
        failing = new LocalServer(500, "no");
    }

    @After
    public void stop() {
        ok.close();
        failing.close();
    }

    /** Each answer as "code body", or the failure's class name. */
    private static Callback into(BlockingQueue<String> answers) {
        return new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Only the class name is kept, so failures compare as plain strings.
                answers.add(e.getClass().getSimpleName());
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole response body.
                answers.add(response.code() + " " + response.body().string());
            }
        };
    }

    @Test
    public void syncCallsGiveTheBodyOrNull() throws IOException {
        assertEquals("ok", NetworkHelper.getSync(ok.url()));
        assertEquals("ok", NetworkHelper.postForm(ok.url(), "{\"a\":1}"));
        assertEquals(List.of("GET ", "POST {\"a\":1}"), ok.requests);
        // A 500 answer gives null even though the server sent a body.
        assertNull(NetworkHelper.postForm(failing.url(), "{}"));
        assertNull(NetworkHelper.getSync(LocalServer.deadUrl()));
    }

    @Test
    public void asyncCallsAnswerTheCallback() throws Exception {
        // Capacity 2 covers the two answers; each poll waits up to ten seconds.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        NetworkHelper.getAsync(ok.url(), into(answers));
        assertEquals("200 ok", answers.poll(10, TimeUnit.SECONDS));
        NetworkHelper.postAsync(failing.url(), into(answers));
        assertEquals("500 no", answers.poll(10, TimeUnit.SECONDS));
        // postAsync sends a POST with an empty body, and the 500 still arrives through onResponse,
        // not onFailure.
        assertEquals(List.of("POST "), failing.requests);
    }
}
