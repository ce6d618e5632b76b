/*
 * String building shortcuts: finish a builder with a number or a text and a suffix.
 */
package unnamed;

public final class TextUtil {
    private TextUtil() {
    }

    public static String finishWithInt(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String finishWithString(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
