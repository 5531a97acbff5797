package protocol;

import codec.PacketCodec;

/** The game server's answer to one request. */
public interface ResponseListener {

    void onResponse(PacketCodec.Packet packet);
}
