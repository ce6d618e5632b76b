/*
 * Small helpers shared by unrelated callers: clamping a number into a range, closing a resource
 * after a block (adding a close failure to the block's own failure), a permission check on a
 * context, and error and warning logging under a tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;

public final class CoreUtil {

    private CoreUtil() {
    }

    /** value, raised to min or lowered to max when it lies outside them. */
    public static long clamp(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /**
     * Closes the resource (null is allowed). With a cause, a failing close is added to it as
     * suppressed and the cause stays the error; without one, the close failure is thrown.
     */
    public static void close(Closeable resource, Throwable cause) {
        CloseableKt.closeFinally(resource, cause);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
