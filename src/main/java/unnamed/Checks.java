/*
 * Precondition helpers. fail and checkState report a broken state (IllegalStateException);
 * requireFailed and checkArgument a bad argument (IllegalArgumentException); checkNotNull a
 * missing value (NullPointerException); checkElementIndex an index outside 0..size-1. warn only
 * logs the message and returns.
 */
package unnamed;

import android.util.Log;

public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** An argument outside its valid range. */
    public static void fail() {
        throw new IllegalArgumentException();
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be less than size (" + size + ")");
        }
        return index;
    }

    public static void warn(String message) {
        Log.w("Normetix", message);
    }

    /** Whether an update follows directly on the current version, with none missed between. */
    public static boolean isCompatible(VersionedState update, VersionedState current) {
        return update.version == current.version + 1;
    }
}
