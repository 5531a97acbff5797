/*
 * Runs FallbackScheduler and UrlRequest under Robolectric against three loopback targets: a server
 * answering 200, a server answering 500, and a URL where nothing listens. On its first start the
 * scheduler is expected to try every URL, save a weight for each, and try the best one first on
 * later starts. After a start in which everything fails, the next start is expected to try the
 * URLs one after another, with delays on the main looper. Weights are read back through a new
 * scheduler, so they must outlive the instance that saved them.
 */
package net.draravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import http.Listener;
import http.Request;
import http.Response;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import network.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FallbackSchedulerTest {

    /**
     * The servers are opened fresh for each test and closed after it, so request counts start from
     * zero.
     */
    private LocalServer ok;
    private LocalServer failing;
    private String dead;

    /** AppUtils keeps the first prefs it opens in a static; start and leave each test with none. */
    private static void forgetPrefs() throws Exception {
        Field prefs = app.core.AppUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The field is static, so the receiver is null.
        prefs.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before anything can open prefs, so nothing this test reads comes from prefs held
        // over from an earlier test.
        forgetPrefs();
        device.AppContext.init(RuntimeEnvironment.getApplication());
        ok = new LocalServer(200, "ok");
        failing = new LocalServer(500, "no");
        // dead is only a URL; there is no server behind it to close.
        dead = LocalServer.deadUrl();
    }

    @After
    public void tearDown() throws Exception {
        forgetPrefs();
        ok.close();
        failing.close();
    }

    /** Runs the main looper's due work until done, for up to ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Checked before each wait, so a condition that never holds fails with "timed out"
            // after about ten seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Under Robolectric the main looper runs posted work only when it is idled, so
            // callbacks posted there would otherwise never arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keeps "url body" of each result. */
    static class Recorder implements FallbackScheduler.Callback {
        final List<String> results = new ArrayList<>();
        /**
         * Number of onExhausted calls.
         */
        int exhausted;

        @Override public void onResult(UrlRequest request, Response result) {
            results.add(request.url + " " + result.body());
        }

        @Override public void onExhausted() {
            exhausted++;
        }
    }

    @Test
    public void firstStartRacesThenWeightsAreSavedAndTheBestIsTriedFirst() throws Exception {
        FallbackScheduler scheduler = new FallbackScheduler();
        Recorder first = new Recorder();
        scheduler.start(new String[]{dead, failing.url(), ok.url()}, first);
        // Waiting for the failing server's request as well shows that this first start tried all
        // three URLs, not just until one of them answered.
        await(() -> first.results.size() == 1 && failing.requests.size() == 1);
        assertEquals(List.of(ok.url() + " ok"), first.results);
        // the first responder of three gets 2*3 - 1 - 1 - 1
        await(() -> new FallbackScheduler().getWeight(ok.url()) == 3);
        // A URL that answered 500 is saved with weight 0.
        assertEquals(0, new FallbackScheduler().getWeight(failing.url()));

        Recorder second = new Recorder();
        scheduler.start(new String[]{dead, failing.url(), ok.url()}, second);
        await(() -> second.results.size() == 1);
        assertEquals(List.of(ok.url() + " ok"), second.results);
        // Still one request: the saved weight put ok first, and its answer ended the run before
        // the failing URL was tried.
        assertEquals(1, failing.requests.size());
    }

    @Test
    public void allFailedIsExhaustedThenASecondStartFallsBackOneByOne() throws Exception {
        FallbackScheduler scheduler = new FallbackScheduler();
        Recorder first = new Recorder();
        scheduler.start(new String[]{dead, failing.url()}, first);
        // When no URL answers 200, exhausted is reported once and no result is given.
        await(() -> first.exhausted == 1);
        assertTrue(first.results.isEmpty());

        Recorder second = new Recorder();
        scheduler.start(new String[]{dead, failing.url(), ok.url()}, second);
        // After 200 ms the failing server holds only its request from the first start, so the
        // second start has not reached it yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failing.requests.size());
        // Moving the looper clock on by two seconds lets the next delayed attempt, to the failing
        // URL, go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> failing.requests.size() == 2);
        assertTrue(ok.requests.isEmpty());
        // Three more seconds move on to the third URL, ok, which answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> second.results.size() == 1);
        assertEquals(List.of(ok.url() + " ok"), second.results);
        // A success on the last URL counts as a result, not as exhaustion.
        assertEquals(0, second.exhausted);
        // third try: 2*3 - 1
        assertEquals(5, new FallbackScheduler().getWeight(ok.url()));
    }

    @Test
    public void requestsEndInTheirStateAndAreHeardOnTheMainThread() throws Exception {
        List<String> heard = new ArrayList<>();
        Listener listener = new Listener() {
            private void hear(Request request, String what) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(((UrlRequest) request).url + " " + what);
            }

            @Override public void onSuccess(Request request, Response response) {
                hear(request, response.code() + response.body());
            }

            @Override public void onFailure(Request request, int statusCode, String response) {
                hear(request, statusCode + response);
            }

            @Override public void onError(Request request, Throwable error, Response response) {
                hear(request, "error " + response);
            }
        };
        // Each request is expected to start when it is constructed, as the RUNNING state checked
        // right after shows.
        UrlRequest[] requests = {new UrlRequest(ok.url(), listener), new UrlRequest(failing.url(), listener),
                new UrlRequest(dead, listener), new UrlRequest(ok.url(), listener)};
        // Cancelled before its answer can be heard, so it is expected to end CANCELED with no
        // listener call.
        requests[3].cancel();
        assertEquals(UrlRequest.RequestState.RUNNING, requests[0].getState());
        await(() -> heard.size() == 3);
        // A short extra wait and idle give the cancelled request a chance to be heard, which the
        // checks below rule out.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // Compared as a set because the three answers can arrive in any order; the unreachable URL
        // reaches onError with a null response.
        assertEquals(Set.of(ok.url() + " 200ok", failing.url() + " 500no", dead + " error null"), new HashSet<>(heard));
        assertEquals(List.of(UrlRequest.RequestState.SUCCESS, UrlRequest.RequestState.FAILED,
                UrlRequest.RequestState.ERROR, UrlRequest.RequestState.CANCELED),
                List.of(requests[0].getState(), requests[1].getState(), requests[2].getState(), requests[3].getState()));
    }
}
