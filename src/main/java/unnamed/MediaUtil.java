/*
 * Shared media helpers: the empty byte array and frame counts to microseconds.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class MediaUtil {
    public static final byte[] EMPTY_BYTES = Util.EMPTY_BYTE_ARRAY;

    private MediaUtil() {
    }

    public static long framesToUs(int sampleRate, long frames) {
        return Util.sampleCountToDurationUs(frames, sampleRate);
    }
}
