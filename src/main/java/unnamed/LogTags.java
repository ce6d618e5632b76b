/*
 * Shared media constants and helpers: log tags, the empty byte array, frame counts to
 * microseconds, and posting to a handler.
 */
package unnamed;

import android.os.Handler;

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

    public static boolean post(Handler handler, Runnable runnable) {
        return Util.postOrRun(handler, runnable);
    }
}
