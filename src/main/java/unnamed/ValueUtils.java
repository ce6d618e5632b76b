/*
 * Small value helpers: defaultIfNull gives the value, or the fallback when the value is null.
 */
package unnamed;

public final class ValueUtils {
    private ValueUtils() {
    }

    public static Object defaultIfNull(Object value, Object fallback) {
        return value != null ? value : fallback;
    }
}
