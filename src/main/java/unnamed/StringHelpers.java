/*
 * Builds ids from a fixed prefix and a number, e.g. ("normetix_messages_v", 3) gives
 * "normetix_messages_v3".
 */
package unnamed;

public final class StringHelpers {
    private StringHelpers() {
    }

    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
