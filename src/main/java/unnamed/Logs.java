/*
 * Log lines that name a value after a message, under a tag.
 */
package unnamed;

import android.util.Log;

public final class Logs {
    private Logs() {
    }

    public static void warn(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
