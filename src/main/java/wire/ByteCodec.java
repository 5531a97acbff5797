/*
 * Converts 32-bit and 64-bit integers to and from byte arrays by delegating every call to
 * ByteUtil. Each Copy method calls the same ByteUtil method as its plain counterpart, so the two
 * return the same result.
 */
package wire;

import util.ByteUtil;

public class ByteCodec {
    public static byte[] int32ToBytes(int value) {
        return ByteUtil.intToBytes(value);
    }

    /**
     * Whatever array length and byte order ByteUtil expects applies here. JsonProtoDecoder passes
     * it the four bytes it reads from its buffer.
     */
    public static int bytesToInt32(byte[] bytes) {
        return ByteUtil.bytesToInt(bytes);
    }

    public static byte[] int32ToBytesCopy(int value) {
        return ByteUtil.intToBytes(value);
    }

    public static int bytesToInt32Copy(byte[] bytes) {
        return ByteUtil.bytesToInt(bytes);
    }

    public static byte[] int64ToBytes(long value) {
        return ByteUtil.longToBytes(value);
    }

    public static long bytesToInt64(byte[] bytes) {
        return ByteUtil.bytesToLong(bytes);
    }

    public static byte[] int64ToBytesCopy(long value) {
        return ByteUtil.longToBytes(value);
    }

    public static long bytesToInt64Copy(byte[] bytes) {
        return ByteUtil.bytesToLong(bytes);
    }
}
