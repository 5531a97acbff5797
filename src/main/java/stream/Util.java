/*
 * Bounds checks for the stream classes, and a rethrow of any Throwable without declaring it.
 */
package stream;

final class Util {
    private Util() {
    }

    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR is negative when either value is negative, and comparing size minus offset avoids
        // the overflow that offset plus byteCount could reach.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /** Throws {@code t}, checked or not, without declaring it. */
    static void sneakyRethrow(Throwable t) {
        Util.<Error>sneakyThrow2(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow2(Throwable t) throws T {
        throw (T) t;
    }
}
