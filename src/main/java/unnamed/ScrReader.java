/*
 * Reads the 33-bit system clock reference of an MPEG program-stream pack header from the bytes
 * after its start code, leaving the buffer's position where it was; C.TIME_UNSET
 * when fewer than 9 bytes remain or the header's marker bits do not match.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;

public final class ScrReader {

    private ScrReader() {
    }

    public static long readScr(ParsableByteArray buf) {
        int start = buf.getPosition();
        if (buf.bytesLeft() < 9) {
            return C.TIME_UNSET;
        }
        byte[] b = new byte[9];
        buf.readBytes(b, 0, 9);
        buf.setPosition(start);
        if ((b[0] & 0xC4) != 0x44 || (b[2] & 0x04) != 0x04 || (b[4] & 0x04) != 0x04
                || (b[5] & 0x01) != 0x01 || (b[8] & 0x03) != 0x03) {
            return C.TIME_UNSET;
        }
        return (((b[0] & 0x38L) >> 3) << 30)
                | ((b[0] & 0x03L) << 28)
                | ((b[1] & 0xFFL) << 20)
                | (((b[2] & 0xF8L) >> 3) << 15)
                | ((b[2] & 0x03L) << 13)
                | ((b[3] & 0xFFL) << 5)
                | ((b[4] & 0xF8L) >> 3);
    }
}
