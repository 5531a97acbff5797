package app.model;

import java.util.List;

/** The body of a request for product states: the tags asked for. */
public class ConstantsHolder {
    /**
     * Tags whose product states are asked for.
     */
    public List<String> tags;
}
