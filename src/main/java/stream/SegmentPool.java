/*
 * Keeps a shared free list of empty segments: Buffer.skip and the file source give back unlinked
 * segments through recycle, and Buffer.writableSegment reuses them through take.
 */
package stream;

/**
 * Keeps unused segments (up to 64 KiB) for reuse.
 */
final class SegmentPool {
    static final long MAX_SIZE = 64 * 1024;

    static Segment next;
    static long byteCount;

    private SegmentPool() {
    }

    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        synchronized (SegmentPool.class) {
            // With SIZE 8192 and MAX_SIZE 65536 at most eight segments are held; any further one
            // is dropped.
            if (byteCount + Segment.SIZE > MAX_SIZE) return;
            byteCount += Segment.SIZE;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
