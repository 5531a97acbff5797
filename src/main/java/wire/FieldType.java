package wire;

/**
 * The type of a schema field, with its protobuf wire type.
 */
public enum FieldType {
    /**
     * The protobuf wire types are 0 varint, 1 64-bit, 2 length-delimited and 5 32-bit.
     */
    INT32(0),
    SINT32(0),
    SINT64(0),
    FLOAT(5),
    DOUBLE(1),
    STRING(2),
    MESSAGE(2);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    /** The protobuf wire type. */
    public int getValue() {
        return value;
    }

    /** The type of a schema type name (case ignored); any other name is a nested message type. */
    public static FieldType fromName(String name) {
        for (FieldType type : values()) {
            // equalsIgnoreCase(null) is false, so a null name also gives MESSAGE.
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return MESSAGE;
    }
}
