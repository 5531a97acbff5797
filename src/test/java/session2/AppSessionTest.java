/*
 * Tests AppSession and Reporter against a local GameServer under Robolectric, watching EventBus
 * events through one queue per event type. Each test resets the AppSession singleton and points
 * SessionClient at the fresh server. Most tests then call init and start and wait for CONNECTED
 * before sending. The tests cover startup queries, callback answers, server pushes, raw frames,
 * and logs and user ids reaching the server; they also check that nothing connects or is sent when
 * there is no client or no listener.
 */
package session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import codec.MessageCodec;
import codec.PacketCodec;
import connection.SessionClient;
import connection.SocketClient;
import events2.EventBus;
import events2.EventType;
import gameserver.GameServer;
import model.RequestParams;
import model.ResultMessage;
import network.ConnectionMonitor;
import push.PushMessage;

import okio.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    private GameServer server;
    /**
     * Each queue gathers what EventBus hands over for one event type: the type itself for
     * CONNECTED, and the data for the others.
     */
    private final BlockingQueue<Object> connected = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> relayed = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> messages = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes getInstance build a new session for this test.
        Field instance = AppSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new GameServer(0).open();
        SessionClient.serverAddress = server.getUrl();
        EventBus.getInstance().addListener((type, data) -> connected.add(type), EventType.CONNECTED);
        EventBus.getInstance().addListener((type, data) -> results.add(data), EventType.QUERY_RESULT);
        EventBus.getInstance().addListener((type, data) -> relayed.add(data), EventType.QUERY_RESULT_RELAY);
        EventBus.getInstance().addListener((type, data) -> messages.add(data), EventType.MESSAGE_RECEIVED);
    }

    @After
    public void tearDown() throws Exception {
        // getClient stays null in a test that never started a session.
        if (AppSession.getInstance().getClient() != null) {
            AppSession.getInstance().getClient().recycle();
        }
        server.stop(1000);
        SessionClient.serverAddress = null;
    }

    private static ResultMessage next(BlockingQueue<Object> queue) throws InterruptedException {
        // Waits five seconds per event; a null poll fails the test instead of hanging it.
        ResultMessage message = (ResultMessage) queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(message);
        return message;
    }

    private void startAndConnect() throws InterruptedException {
        AppSession.getInstance().init();
        AppSession.getInstance().start();
        // The connection from start is awaited through the CONNECTED event, so later sends go to a
        // connected client.
        assertNotNull(connected.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void startConnectsAndPublishesBothQueriesAndStartingAgainRecyclesTheClient() throws Exception {
        startAndConnect();
        SessionClient first = AppSession.getInstance().getClient();
        assertSame(first, SessionClient.getConnected());
        // Two query results are expected after connecting; each echoes its route in the payload
        // and is also published unchanged on the relay event.
        for (int i = 0; i < 2; i++) {
            ResultMessage result = next(results);
            assertEquals(result.route, new JSONObject(result.payload).getString("route"));
            assertSame(result, next(relayed));
        }

        // A second start on a running session is expected to create a new connected client and
        // close the old one, which the server reports through closed.
        AppSession.getInstance().start();
        assertNotNull(connected.poll(5, TimeUnit.SECONDS));
        assertNotSame(first, AppSession.getInstance().getClient());
        assertSame(AppSession.getInstance().getClient(), SessionClient.getConnected());
        assertNotNull(server.closed.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void sendWithCallbackGivesTheAnswerAndTheRoute() throws Exception {
        startAndConnect();
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // answers::add receives the answer, so the test waits on its own queue.
        Reporter.getInstance().sendWithCallback("q.rank", new RequestParams(), answers::add);
        ResultMessage answer = next(answers);
        assertEquals("q.rank", answer.route);
        assertEquals("q.rank", new JSONObject(answer.payload).getString("route"));
    }

    @Test
    public void serverPushReachesTheBusAsAPushMessageOfItsRoute() throws Exception {
        BlockingQueue<Object> pushes = new LinkedBlockingQueue<>();
        EventBus.getInstance().addListener((type, data) -> pushes.add(data), EventType.PUSH_MESSAGE);
        ConnectionMonitor.getInstance().start(); // as billing's bind starts it
        startAndConnect();
        // The pushed body is expected twice: raw as a MESSAGE_RECEIVED payload, and inside a
        // PushMessage whose type is the push route.
        server.push("on.news", new JSONObject().put("text", "hi"));
        assertEquals("{\"text\":\"hi\"}", next(messages).payload);
        PushMessage push = (PushMessage) pushes.poll(5, TimeUnit.SECONDS);
        assertEquals("on.news", push.type);
        assertEquals("{\"text\":\"hi\"}", push.payload);
    }

    @Test
    public void sendLogAndUserIdReachTheServer() throws Exception {
        startAndConnect();
        // The two startup query results are drained and the server's received list is cleared, so
        // only the three sends below are polled.
        next(results);
        next(results);
        server.received.clear();
        // A DATA frame wrapping a NOTIFY packet with id 0, route "raw" and body "{}", handed to
        // send as it is.
        byte[] frame = MessageCodec.buildFrame(MessageCodec.TYPE_DATA, PacketCodec.encode(PacketCodec.TYPE_NOTIFY, 0, "raw", "{}"));
        AppSession.getInstance().send(ByteString.of(frame));
        AppSession.getInstance().log(2, "oops");
        AppSession.getInstance().setUserId("u9");
        // The server is expected to receive the three in the order they were sent: the raw packet,
        // then the log with its text under event, then the user id under id.
        assertEquals("raw", server.received.poll(5, TimeUnit.SECONDS).route);
        assertEquals("oops", ((JSONObject) server.received.poll(5, TimeUnit.SECONDS).getExtra()).getString("event"));
        assertEquals("u9", ((JSONObject) server.received.poll(5, TimeUnit.SECONDS).getExtra()).getString("id"));
    }

    @Test
    public void withoutAClientOrAServerNothingHappens() throws Exception {
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // Before init and start there is no client, so these calls are expected to do nothing and
        // not throw.
        Reporter.getInstance().fetchAll();
        Reporter.getInstance().sendWithCallback("q.rank", new RequestParams(), answers::add);
        AppSession.getInstance().log(1, "x");
        assertNull(AppSession.getInstance().getClient());

        // The socket is closed when the block ends, so the address points at a port with no
        // listener.
        try (ServerSocket free = new ServerSocket(0)) {
            SessionClient.serverAddress = "ws://127.0.0.1:" + free.getLocalPort();
        }
        AppSession.getInstance().start();
        Reporter.getInstance().sendWithCallback("q.rank", new RequestParams(), answers::add);
        // Expected: no CONNECTED within 300 ms, no callback answer, and sendPacket returning
        // false.
        assertNull(connected.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(answers.isEmpty());
        assertFalse(SocketClient.getInstance().sendPacket(new RequestParams()));
    }
}
