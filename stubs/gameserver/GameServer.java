/*
 * Stand-in for the game server that connection.SessionClient talks to (its address is not in
 * the app): a WebSocket server on 127.0.0.1 that completes the handshake, answers each request
 * on its route with a JSON body built from what it was sent, keeps every request and notify it
 * gets where a test can read it, and can push a message or kick its clients.
 * Run alone (after mvn compile): mvn -o -q exec:java -Dexec.mainClass=gameserver.GameServer
 * -Dexec.classpathScope=compile -Dexec.args=PORT; then set SessionClient.serverAddress to the
 * address it prints.
 */
package gameserver;

import codec.MessageCodec;
import codec.PacketCodec;
import net.renvatec.ProtocolConstants;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameServer extends WebSocketServer {

    /** Seconds between heartbeats that the handshake asks for. */
    public static final int HEARTBEAT_SECONDS = 30;

    /** The code the handshake answers with. */
    public int handshakeCode = ProtocolConstants.statusOk;

    /** Every request and notify received, in order. */
    public final BlockingQueue<PacketCodec.Packet> received = new LinkedBlockingQueue<PacketCodec.Packet>();

    /** The close code of every connection that closed. */
    public final BlockingQueue<Integer> closed = new LinkedBlockingQueue<Integer>();

    private final CountDownLatch started = new CountDownLatch(1);

    /*
     * Java-WebSocket's selector can lose a write demand: when a worker queues a frame while the
     * selector finishes a write pass on the same connection, the selector then drops its interest
     * in writing and the frame waits until the next send. Asking again for every connection with
     * frames waiting delivers them.
     */
    private final Timer writeSweep = new Timer("GameServer write sweep", true);

    /** port 0: any free port. */
    public GameServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts and waits until it listens. */
    public GameServer open() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return this;
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Sends a message on a route to every client. */
    public void push(String route, JSONObject body) {
        broadcast(MessageCodec.buildFrame(MessageCodec.TYPE_DATA, PacketCodec.encode(PacketCodec.TYPE_PUSH, 0, route, body.toString())));
    }

    /** Sends every client the kick frame. */
    public void kick() {
        broadcast(MessageCodec.buildFrame(MessageCodec.TYPE_KICK, null));
    }

    @Override
    public void onStart() {
        writeSweep.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    if (!((WebSocketImpl) conn).outQueue.isEmpty()) {
                        onWriteDemand(conn);
                    }
                }
            }
        }, 50, 50);
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        writeSweep.cancel();
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        MessageCodec.Frame frame = MessageCodec.parseFrame(data);
        if (frame.getType() == MessageCodec.TYPE_HANDSHAKE) {
            conn.send(MessageCodec.buildFrame(MessageCodec.TYPE_HANDSHAKE, MessageCodec.encodeUtf8(handshakeAnswer().toString())));
        } else if (frame.getType() == MessageCodec.TYPE_HEARTBEAT) {
            conn.send(MessageCodec.buildFrame(MessageCodec.TYPE_HEARTBEAT, null));
        } else if (frame.getType() == MessageCodec.TYPE_DATA) {
            PacketCodec.Packet packet = PacketCodec.decode(frame.getBody());
            received.add(packet);
            if (packet.type == PacketCodec.TYPE_REQUEST) {
                conn.send(MessageCodec.buildFrame(MessageCodec.TYPE_DATA, PacketCodec.encode(PacketCodec.TYPE_RESPONSE, packet.id, null, answer(packet).toString())));
            }
        }
    }

    /** The heartbeat block first, the code last: with keys that coincide the code is kept. */
    private JSONObject handshakeAnswer() {
        JSONObject answer = new JSONObject();
        try {
            answer.put(ProtocolConstants.clientInfoKey, new JSONObject().put(ProtocolConstants.heartbeatType, HEARTBEAT_SECONDS));
            answer.put(ProtocolConstants.codeKey, handshakeCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /** {"route": the request's route, "request": its body}. */
    private static JSONObject answer(PacketCodec.Packet request) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("route", request.route);
            answer.put("request", request.getExtra() != null ? request.getExtra() : request.body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        closed.add(code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).open();
        System.out.println(server.getUrl());
    }
}
