/*
 * Small static helpers for building strings and values: a prefix followed by a number, as used for
 * per-user work names and tags.
 */
package unnamed;

public final class EncodingUtils {
    private EncodingUtils() {
    }

    /** The prefix followed by the value, e.g. prefixed(7, "flutter-sync:") is "flutter-sync:7". */
    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }

    /** Whether two codes are the same code. */
    public static boolean valuesEqual(int a, int b) {
        return a == b;
    }

    /** Hash of a code, the code itself. */
    public static int valueHash(int code) {
        return code;
    }
}
