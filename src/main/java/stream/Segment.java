package stream;

/**
 * A piece of a buffer: bytes from {@code pos} to {@code limit} of {@code data}, in a circular
 * doubly-linked list with its buffer's other segments.
 */
final class Segment {
    /**
     * Every segment holds up to 8192 bytes. SegmentPool counts its bytes in these units.
     */
    static final int SIZE = 8192;

    final byte[] data;
    /**
     * The rule is 0 <= pos <= limit <= SIZE. The readable bytes run from pos to limit - 1.
     */
    int pos;
    int limit;
    Segment next;
    Segment prev;

    Segment() {
        this.data = new byte[SIZE];
    }

    /** Removes this segment from its list and returns its successor, or null if it was alone. */
    Segment pop() {
        // next == this means this was the only segment in the list.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        // Both links are cleared, so SegmentPool.recycle accepts the segment.
        next = null;
        prev = null;
        return result;
    }

    /** Inserts {@code segment} after this one and returns it. */
    Segment push(Segment segment) {
        // The segment passed in must not be linked into another list.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
