package model;

/** Tags attached to a campaign article. */
public class Attributes {

    /**
     * Has no fields; it only names the tag type.
     */
    public static class Attribute {
    }
}
