/*
 * Shared media constants and helpers: log tags, the empty byte array and frame counts to
 * microseconds.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class LogTags {
    public static final String TAG = "Util";
    public static final String tag = TAG;
    public static final String LABEL = TAG;
    public static final byte[] EMPTY_BYTES = Util.EMPTY_BYTE_ARRAY;

    private LogTags() {
    }

    public static long framesToUs(int sampleRate, long frames) {
        return Util.sampleCountToDurationUs(frames, sampleRate);
    }
}
