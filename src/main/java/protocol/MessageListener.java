package protocol;

/** A message the game server pushes; json is its JSON body. */
public interface MessageListener {

    void onMessage(String json);
}
