package http;

/**
 * A request whose outcome a {@link Listener} hears.
 */
public class Request {
}
