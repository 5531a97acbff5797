package stream;

/**
 * The time limit of a stream's operations. The streams here have none.
 */
public class Timeout {
    /**
     * One shared instance; every stream in this package returns it.
     */
    public static final Timeout NONE = new Timeout();
}
