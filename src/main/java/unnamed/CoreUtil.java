/*
 * Small helpers shared by unrelated callers: closing a resource after a block (adding a close
 * failure to the block's own failure), and error and warning logging under a tag.
 */
package unnamed;

import android.util.Log;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class CoreUtil {

    private CoreUtil() {
    }

    /**
     * Closes the resource (null is allowed). With a cause, a failing close is added to it as
     * suppressed and the cause stays the error; without one, the close failure is thrown.
     */
    public static void close(Closeable resource, Throwable cause) {
        CloseableKt.closeFinally(resource, cause);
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
