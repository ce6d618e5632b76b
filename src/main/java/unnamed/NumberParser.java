/*
 * Parses decimal text into a number, giving null instead of throwing when the text is null, empty,
 * not a number or out of range.
 */
package unnamed;

public final class NumberParser {
    private NumberParser() {
    }

    public static Long parseLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
