package app.config;

/** Alternate mode's user identity (the twin of SessionManager's uid and token). */
public class IdentityStore {

    private static final IdentityStore instance = new IdentityStore();

    public static class Identity {
        public String userId;
        public String token;
    }

    private volatile Identity identity = new Identity();

    public static IdentityStore getInstance() {
        return instance;
    }

    /** Never null; its fields are null until the server names the user. */
    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        // Null becomes an empty identity, so getIdentity never returns null.
        this.identity = identity == null ? new Identity() : identity;
    }

    public String getToken() {
        // An empty string stands in for a missing token.
        return identity.token == null ? "" : identity.token;
    }
}
