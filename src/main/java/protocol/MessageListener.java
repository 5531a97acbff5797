package protocol;

/** A message the game server pushes; pk is its JSON body. */
public interface MessageListener {

    void onMessage(String pk);
}
