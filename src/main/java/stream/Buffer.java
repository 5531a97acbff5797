package stream;

/**
 * Bytes in memory, kept in a list of segments. Written at the tail, read at the head.
 */
public final class Buffer implements Sink, Source {
    /**
     * null when the buffer is empty; otherwise the list is circular and head.prev is the tail.
     */
    Segment head;
    /**
     * Always the sum of limit - pos over all segments.
     */
    long size;

    public long size() {
        return size;
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    /**
     * Each pass fills at most the room left in the tail. For example, 10000 bytes into an empty
     * buffer land as 8192 in one segment and 1808 in a second.
     */
    public Buffer write(byte[] source, int offset, int byteCount) {
        Util.checkOffsetAndCount(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            Segment tail = writableSegment(1);
            int toCopy = Math.min(limit - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        // Updated once, after all the bytes are in place.
        size += byteCount;
        return this;
    }

    /** Moves up to {@code byteCount} bytes from the head into {@code sink}; -1 when empty. */
    public int read(byte[] sink, int offset, int byteCount) {
        // Bounds are checked before the empty test, so bad arguments throw even on an empty
        // buffer.
        Util.checkOffsetAndCount(sink.length, offset, byteCount);
        Segment s = head;
        if (s == null) return -1;
        // Only the head segment is read, so fewer than byteCount bytes may come back even when
        // more are held.
        int toCopy = Math.min(byteCount, s.limit - s.pos);
        System.arraycopy(s.data, s.pos, sink, offset, toCopy);
        // Also recycles the head segment once it is drained.
        skip(toCopy);
        return toCopy;
    }

    /** Removes and returns all bytes of this buffer. */
    public byte[] readByteArray() {
        byte[] result = new byte[(int) size];
        // Loops because each read returns at most one segment's bytes.
        for (int offset = 0; offset < result.length; ) {
            offset += read(result, offset, result.length - offset);
        }
        return result;
    }

    /** Discards {@code byteCount} bytes from the head of this buffer. */
    void skip(long byteCount) {
        // Throws when byteCount exceeds size, so the loop never reaches a null head.
        Util.checkOffsetAndCount(size, 0, byteCount);
        while (byteCount > 0) {
            Segment s = head;
            int toSkip = (int) Math.min(byteCount, s.limit - s.pos);
            size -= toSkip;
            byteCount -= toSkip;
            s.pos += toSkip;
            if (s.pos == s.limit) {
                // The drained segment is unlinked before recycling, which SegmentPool.recycle
                // requires; head becomes null when it was the last one.
                head = s.pop();
                SegmentPool.recycle(s);
            }
        }
    }

    /** Returns a tail segment with room for at least {@code minimumCapacity} bytes. */
    Segment writableSegment(int minimumCapacity) {
        // The range is 1 to Segment.SIZE; a single segment cannot offer more room than that.
        if (minimumCapacity < 1 || minimumCapacity > Segment.SIZE) throw new IllegalArgumentException();
        if (head == null) {
            head = SegmentPool.take();
            // A lone segment is linked to itself in both directions.
            return head.next = head.prev = head;
        }
        Segment tail = head.prev;
        // For example, a tail with limit 8190 cannot take 4 more bytes, so a fresh segment is
        // appended.
        if (tail.limit + minimumCapacity > Segment.SIZE) {
            tail = tail.push(SegmentPool.take());
        }
        return tail;
    }

    /** The number of bytes in full segments; the partly filled tail is left out. */
    long completeSegmentByteCount() {
        if (size == 0) return 0;
        Segment tail = head.prev;
        // The tail's readable bytes are left out unless it is full. For example, with segments of
        // 8192 and 1808 bytes the result is 8192. With one partly filled segment it is 0.
        return tail.limit < Segment.SIZE ? size - (tail.limit - tail.pos) : size;
    }

    @Override public void write(Buffer source, long byteCount) {
        // Reading and writing the same segment list would corrupt it.
        if (source == this) throw new IllegalArgumentException();
        Util.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0) {
            Segment tail = writableSegment(1);
            // source.read updates only source.size, so this buffer's size is added on the next
            // lines.
            int read = source.read(tail.data, tail.limit, (int) Math.min(byteCount, Segment.SIZE - tail.limit));
            tail.limit += read;
            size += read;
            byteCount -= read;
        }
    }

    @Override public long read(Buffer sink, long byteCount) {
        if (byteCount < 0) throw new IllegalArgumentException();
        if (size == 0) return -1L;
        // Asking for more than is held moves everything and returns that smaller count.
        if (byteCount > size) byteCount = size;
        sink.write(this, byteCount);
        return byteCount;
    }

    /**
     * The bytes stay in memory; flush and close have no downstream to reach.
     */
    @Override public void flush() {
    }

    @Override public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override public void close() {
    }
}
