/*
 * Text helpers with the meaning of Kotlin's string functions: trim, blank test, prefix removal,
 * cutting to a maximum length, splitting on characters and finding the first line break.
 */
package unnamed;

import java.util.List;
import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {
    }

    /** Drops whitespace at both ends. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** True when the text is empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** The text without the prefix when it starts with it, otherwise the text itself. */
    public static String removePrefix(String text, String prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    /** The first maxLength characters, or the whole text when it is shorter. */
    public static String truncate(int maxLength, String text) {
        return StringsKt.take(text, maxLength);
    }

    /** Splits at every delimiter; empty parts, also at either end, are kept. */
    public static List<String> split(String text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** Index of the first '\n', or -1. */
    public static int indexOfNewline(String text) {
        return text.indexOf('\n');
    }

    /** The part of text after the first delimiter, or text itself when there is none. */
    public static String afterDelimiter(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(index + 1);
    }
}
