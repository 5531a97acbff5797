/*
 * Runs SessionClient against a local GameServer, pointing the static serverAddress at the server's
 * url for each test and clearing it afterwards. newClient wires a connection listener that counts
 * the latch down only on a status-ok handshake from this same client, and a message listener that
 * queues into answers. Tests cover requests made before connecting, a billing consume sent over
 * the connected session, a server kick, and a refused handshake.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.billing.PurchaseSyncManager;
import codec.PacketCodec;
import gameserver.GameServer;
import net.renvatec.ProtocolConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SessionClientTest {

    private GameServer server;
    private SessionClient client;
    private final CountDownLatch connected = new CountDownLatch(1);
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0).open();
        SessionClient.serverAddress = server.getUrl();
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.recycle();
        }
        server.stop(1000);
        SessionClient.serverAddress = null;
    }

    private SessionClient newClient() {
        client = new SessionClient();
        client.setConnectionListener((conn, params) -> {
            assertSame(client, conn);
            assertEquals(ProtocolConstants.statusOk, params.optInt(ProtocolConstants.codeKey));
            connected.countDown();
        });
        client.setMessageListener(answers::add);
        return client;
    }

    /**
     * Waits up to five seconds for the next packet the server received; a timeout yields null and
     * fails the test instead of blocking.
     */
    private PacketCodec.Packet received() throws InterruptedException {
        PacketCodec.Packet packet = server.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(packet);
        return packet;
    }

    @Test
    public void requestsMadeBeforeTheHandshakeAreAnsweredEachToItsOwnListener() throws Exception {
        newClient();
        // Both requests are made before connect; each must still reach its own listener, whose
        // answer echoes the route and, for the second, the request body.
        client.request("a.first", packet -> answers.add(packet.getExtra()));
        client.requestWithParams("a.second", "{\"n\":2}", packet -> answers.add(packet.getExtra()));
        client.connect();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        assertSame(client, SessionClient.getConnected());
        // Answers are taken in order, so the queued requests are expected to be answered in the
        // order they were made.
        JSONObject first = (JSONObject) answers.poll(5, TimeUnit.SECONDS);
        JSONObject second = (JSONObject) answers.poll(5, TimeUnit.SECONDS);
        assertEquals("a.first", first.getString("route"));
        assertEquals("a.second", second.getString("route"));
        assertEquals(2, second.getJSONObject("request").getInt("n"));
    }

    @Test
    public void consumePacketGoesOverTheConnectedSessionOnItsClassNameRoute() throws Exception {
        newClient().connect();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        // The consume goes through PurchaseSyncManager, not the client, so it checks that the
        // consume finds the connected session on its own.
        PurchaseSyncManager.getInstance().consumeBillingIapPurchase("o1");
        PacketCodec.Packet packet = received();
        assertEquals("ConsumePurchaseRequest", packet.route);
        assertEquals("o1", ((JSONObject) packet.getExtra()).getJSONObject("data").getString("orderId"));
    }

    @Test
    public void kickFrameClosesTheSession() throws Exception {
        newClient().connect();
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        server.kick();
        assertNotNull(server.closed.poll(5, TimeUnit.SECONDS));
        // the close frame goes out before the client marks its socket closing
        for (int i = 0; i < 50 && SessionClient.getConnected() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(SessionClient.getConnected());
    }

    @Test
    public void handshakeRefusedDoesNotConnect() throws Exception {
        // With a non-ok handshake code the server closes, the latch never counts down and no
        // client is registered as connected.
        server.handshakeCode = ProtocolConstants.statusNotImplemented;
        newClient().connect();
        assertNotNull(server.closed.poll(5, TimeUnit.SECONDS));
        assertEquals(1, connected.getCount());
        assertNull(SessionClient.getConnected());
    }
}
