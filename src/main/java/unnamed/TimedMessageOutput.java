/*
 * Hands a timed message (a presentation time and its bytes) on to the output at an index. The
 * app attaches no output for any index, so a message is left as it is.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public final class TimedMessageOutput {
    public static void output(long timeUs, ParsableByteArray data, int index) {
    }
}
