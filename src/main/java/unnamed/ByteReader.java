/*
 * Reads a big-endian int from a byte array at a position without moving anything (the pack and
 * system-header start codes the program-stream seeker looks for).
 */
package unnamed;

public final class ByteReader {

    private ByteReader() {
    }

    public static int peekInt(int position, byte[] data) {
        return (data[position] & 255) << 24
                | (data[position + 1] & 255) << 16
                | (data[position + 2] & 255) << 8
                | (data[position + 3] & 255);
    }
}
