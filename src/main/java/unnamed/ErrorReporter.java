/*
 * Reports a failure that is handled by carrying on: it is logged.
 */
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", throwable);
    }
}
