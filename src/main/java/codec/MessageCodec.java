/*
 * Converts strings to and from UTF-8 bytes, and wraps a message body in a four-byte header: one
 * type byte, then the body length as a 24-bit big-endian number. buildFrame writes the header and
 * the body, and parseFrame reads a frame back into a Frame holding the type and a new body array.
 * The UTF-8 helpers and the framing methods share no state and can be called in any order.
 */
package codec;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MessageCodec {

    public static final int TYPE_DATA = 0x04;
    /**
     * TYPE_DATA and TYPE_FOUR are both 4, so a received type of 4 matches both constants.
     */
    public final static int TYPE_FOUR=4;


    public final static int TYPE_HANDSHAKE=1;
    public final static int TYPE_HANDSHAKE_ACK=2;
    public final static int TYPE_HEARTBEAT=3;

    public final static int TYPE_KICK=5;

    /**
     * Picks 1 to 3 bytes for each code point from its range. For example, U+00E9 becomes 0xC3
     * 0xA9. A buffer of size*3 is enough, because a surrogate pair takes two chars and yields only
     * 4 bytes.
     */
    public static byte[] encodeUtf8(String str) {
        int size=str.length();
        byte [] bytes=new byte[size*3];
        int index=0;
        for (int i=0;i<size;i++) {
            int codePoint=str.codePointAt(i);
            int[] a = { 0, 0, 0 };
            if (codePoint <= 0x7f) {
                a[0] = codePoint;
                a = Arrays.copyOf(a, 1);
            } else if (codePoint <= 0x7ff) {
                a[0] = 0xc0 | codePoint >> 6;
                a[1] = 0x80 | codePoint & 0x3f;
                a = Arrays.copyOf(a, 2);
            } else if (codePoint <= 0xffff) {
                a[0] = 0xe0 | codePoint >> 12;
                a[1] = 0x80 | (codePoint & 0xfc0) >> 6;
                a[2] = 0x80 | codePoint & 0x3f;
            } else {
                a = new int[] { 0xf0 | codePoint >> 18, 0x80 | (codePoint >> 12) & 0x3f, 0x80 | (codePoint >> 6) & 0x3f, 0x80 | codePoint & 0x3f };
                // codePointAt has already combined the pair, so the low surrogate is skipped.
                i++;
            }
            for (int n = 0; n < a.length; n++) {
                bytes[index] = (byte) a[n];
                index++;
            }
        }
        // Trims the buffer to the bytes actually written.
        return Arrays.copyOfRange(bytes,0,index);
    }

    /**
     * The lead byte decides the sequence length. For example, E4 B8 AD gives
     * (4<<12)+(0x38<<6)+0x2D = 0x4E2D. Each code point is collected, then the String is built from
     * the int array.
     */
    public static String decodeUtf8(byte[] bytes){
        int size=bytes.length;
        List<Integer> list=new LinkedList<Integer>();
        int i = 0;
        while (i < size) {
            int c = bytes[i] & 0xff;
            int char_len = 0;
            if (c < 0x80) {
                i++;
            } else if (c < 0xe0) {
                char_len = 2;
                c = ((c & 0x3f) << 6) + ((bytes[i + 1] & 0xff) & 0x3f);
                i += char_len;
            } else if (c < 0xf0) {
                char_len = 3;
                c = ((c & 0xf) << 12) + (((bytes[i + 1] & 0xff) & 0x3f) << 6) + ((bytes[i + 2] & 0xff) & 0x3f);
                i += char_len;
            } else {
                char_len = 4;
                // These bytes are not masked with 0xff first, but the 0x3f mask already drops the
                // sign-extended bits.
                c = ((c & 0x7) << 18) + ((bytes[i + 1] & 0x3f) << 12) + ((bytes[i + 2] & 0x3f) << 6) + (bytes[i + 3] & 0x3f);
                i += char_len;
            }
            list.add(c);
        }
        int [] codePoints=new int [list.size()];
        for (int n=0;n<list.size();n++) {
            codePoints[n]=list.get(n);
        }
        return new String(codePoints,0,list.size());
    }

    /**
     * 按照协议封装发送数据的包头
     * @param type 消息类型
     * @param body 消息体
     * @return 完整数据包
     */
    public static byte[] buildFrame(int type, byte[] body) {
        int len = 0;
        if (body != null)
            len = body.length;
        // The header takes 4 bytes. A null body gives a header-only frame with length 0.
        byte[] bytes = new byte[4 + len];
        // 包头：
        // 1B消息类型type
        bytes[0] = (byte) type;
        // 3B消息体长度len
        // 24bit = 8*3,而移位操作防止溢出,禁止转换,直接截取
        bytes[1] = (byte) (len >> 16);
        bytes[2] = (byte) (len >> 8);
        bytes[3] = (byte) len;
        if (body != null) {
            // 包体：
            for (int i = 0; i < body.length; i++) {
                bytes[i + 4] = body[i];
            }
        }
        return bytes;
    }

    public static Frame parseFrame(byte[] msg) {
        byte[] target = Arrays.copyOf(msg, msg.length);//防止影响原数组信息
        // The type is read as a signed byte, so header values of 0x80 and above come back
        // negative.
        int type = target[0];
        // 因为是按位处理，所以要&0xff,防止符号扩展
        int len = ((target[1] & 0xff) << 16) | ((target[2] & 0xff) << 8) | (((target[3] & 0xff) >>> 0) & 0xff);
        byte[] body;
        // The body size comes from the header, not from msg.length, so any bytes after the
        // declared length are ignored.
        if (len>0) {
            body=new byte[len];
        } else {
            body=new byte[0];
        }
        for (int i = 0;i < body.length; i++) {
            body[i] = target[i + 4];
        }
        return new Frame(type, body);
    }

    private static void reserved(byte[] msg) {

    }



    /**
     * 用来处理 Message
     */
    public static class Frame {
        /**
         * The constructor and setters keep the given array reference as it is.
         */
        int type;
        byte[] body;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Frame (int type,byte [] body){
            this.type=type;
            this.body=body;
        }

    }

}
