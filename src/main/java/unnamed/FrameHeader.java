/*
 * One AV1 OBU (open bitstream unit): its type (1 sequence header, 3 frame header, 6 frame) and its
 * payload.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FrameHeader {
    public final int type;
    public final ByteBuffer data;

    public FrameHeader(int type, ByteBuffer data) {
        this.type = type;
        this.data = data;
    }
}
