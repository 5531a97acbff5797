package errors;

/**
 * The JSON or the bytes do not fit the message schema.
 */
public class SchemaException extends Exception {
    /**
     * Checked, so every caller that parses messages must handle a mismatch.
     */
    public SchemaException(String message) {
        super(message);
    }
}
