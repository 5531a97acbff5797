package wire;

/**
 * The label of a schema field, read from the schema by constant name.
 */
public enum Label {
    /** required: the message must hold the field */
    iT,
    /** optional */
    iU,
    /** repeated: a JSON array */
    iV
}
