/*
 * Accumulates protobuf-style wire bytes in an in-memory ByteArrayOutputStream. Callers append
 * values in order and read the result with toByteArray. Fixed-width values are written
 * little-endian, variable-length integers as base-128 varints, and signed variants can be
 * zigzag-mapped first. All writes funnel through writeByteValue and writeRawByte, while the static
 * size and zigzag helpers need no instance.
 */
package wire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.strings.StringDecoder;

public final class ProtoWriter {
    public static final int WIRE_END_GROUP = 4;
    public static final int WIRE_GROUP_LIMIT = 8;
    /**
     * The stream is only ever appended to. toByteArray returns a fresh copy, so the writer can
     * keep growing after a call.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    public void writeDouble(double value) {
        this.writeLittleEndian64(Double.doubleToRawLongBits(value));
    }

    public void writeFloat(float value) {
        this.writeLittleEndian32(Float.floatToRawIntBits(value));
    }

    public void writeInt64(long value) throws IOException {
        this.writeVarint64(value);
    }

    public void writeUInt64(long value) {
        this.writeVarint64(value);
    }

    /**
     * Negative ints are sign-extended to 64 bits and take the 10-byte varint form. For example, -1
     * writes nine 0xFF bytes and a final 0x01.
     */
    public void writeInt32(int value) {
        if (value >= 0) {
            this.writeVarint32(value);
        } else {
            this.writeVarint64(value);
        }

    }

    public void writeFixed64(long value) throws IOException {
        this.writeLittleEndian64(value);
    }

    public void writeFixed32(int value) throws IOException {
        this.writeLittleEndian32(value);
    }

    public void writeBool(boolean value) throws IOException {
        this.writeByteValue(value ? 1 : 0);
    }

    public void writeString(String value) throws IOException {
        // The charset name comes from StringDecoder, and getBytes throws
        // UnsupportedEncodingException if the name is not recognised. The length prefix counts
        // bytes, not chars.
        byte[] bytes = value.getBytes(StringDecoder.decode(new byte[]{}, ""));
        this.writeVarint32(bytes.length);
        this.writeRawBytes(bytes);
    }

    public void writeUInt32(int value) throws IOException {
        this.writeVarint32(value);
    }

    public void writeEnum(int value) throws IOException {
        this.writeInt32(value);
    }

    public void writeSFixed32(int value) throws IOException {
        this.writeLittleEndian32(value);
    }

    public void writeSFixed64(long value) throws IOException {
        this.writeLittleEndian64(value);
    }

    /**
     * Zigzag keeps small negatives short: -1 maps to 1 and takes one byte instead of ten.
     */
    public void writeSInt32(int value) {
        this.writeVarint32(zigZag32(value));
    }

    public void writeSInt64(long value) throws IOException {
        this.writeVarint64(zigZag64(value));
    }

    public void writeRawByte(byte value) {
        this.buffer.write(value);
    }

    public void writeByteValue(int value) {
        this.writeRawByte((byte)value);
    }

    public void writeRawBytes(byte[] bytes) {
        this.writeRawBytesRange(bytes, 0, bytes.length);
    }

    public void writeRawBytesRange(byte[] bytes, int offset, int length) {
        this.buffer.write(bytes, offset, length);
    }

    /**
     * Emits seven bits per byte, lowest group first, setting the high bit on every byte but the
     * last. For example, 300 writes 0xAC then 0x02. The unsigned shift ensures a negative int
     * stops after five bytes.
     */
    public void writeVarint32(int value) {
        while((value & -128) != 0) {
            this.writeByteValue(value & 127 | 128);
            value >>>= 7;
        }

        this.writeByteValue(value);
    }

    public void writeVarint64(long value) {
        while((value & -128L) != 0L) {
            this.writeByteValue((int)value & 127 | 128);
            value >>>= 7;
        }

        this.writeByteValue((int)value);
    }

    /**
     * Writes the lowest byte first, so 0x01020304 is written as 04 03 02 01.
     */
    public void writeLittleEndian32(int value) {
        this.writeByteValue(value & 255);
        this.writeByteValue(value >> 8 & 255);
        this.writeByteValue(value >> 16 & 255);
        this.writeByteValue(value >> 24 & 255);
    }

    public void writeLittleEndian64(long value) {
        this.writeByteValue((int)value & 255);
        this.writeByteValue((int)(value >> 8) & 255);
        this.writeByteValue((int)(value >> 16) & 255);
        this.writeByteValue((int)(value >> 24) & 255);
        this.writeByteValue((int)(value >> 32) & 255);
        this.writeByteValue((int)(value >> 40) & 255);
        this.writeByteValue((int)(value >> 48) & 255);
        this.writeByteValue((int)(value >> 56) & 255);
    }

    /**
     * Counts the 7-bit groups writeVarint32 would emit by testing whether the bits above positions
     * 7, 14, 21 and 28 are clear. A negative value needs all five.
     */
    public static int varint32Size(int value) {
        if ((value & -128) == 0) {
            return 1;
        } else if ((value & -16384) == 0) {
            return 2;
        } else if ((value & -2097152) == 0) {
            return 3;
        } else {
            return (value & -268435456) == 0 ? 4 : 5;
        }
    }

    /**
     * The arithmetic shift yields all ones for negatives and zero otherwise, so -2 maps to 3 and 2
     * maps to 4.
     */
    public static int zigZag32(int value) {
        return value >> 31 ^ value << 1;
    }

    /**
     * Applies the same test over 64 bits in steps of seven, reaching 10 bytes when the sign bit is
     * set.
     */
    public static int varint64Size(long value) {
        if ((value & -128L) == 0L) {
            return 1;
        } else if ((value & -16384L) == 0L) {
            return 2;
        } else if ((value & -2097152L) == 0L) {
            return 3;
        } else if ((value & -268435456L) == 0L) {
            return 4;
        } else if ((value & -34359738368L) == 0L) {
            return 5;
        } else if ((value & -4398046511104L) == 0L) {
            return 6;
        } else if ((value & -562949953421312L) == 0L) {
            return 7;
        } else if ((value & -72057594037927936L) == 0L) {
            return 8;
        } else {
            return (value & Long.MIN_VALUE) == 0L ? 9 : 10;
        }
    }

    /**
     * -1 maps to 1 and 1 maps to 2, the same mapping as zigZag32 widened to long.
     */
    public static long zigZag64(long value) {
        return value >> 63 ^ value << 1;
    }
}
