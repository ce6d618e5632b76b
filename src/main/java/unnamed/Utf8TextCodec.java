/*
 * Turns text into a UTF-8 message buffer and back, for the JSON codec's envelopes. An encoded
 * buffer is ready to be read (position 0, limit at its end); decoding reads from the buffer's
 * position to its limit.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Utf8TextCodec {
    private Utf8TextCodec() {
    }

    public static ByteBuffer encodeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    public static String decodeString(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
