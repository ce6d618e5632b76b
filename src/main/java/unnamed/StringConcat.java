/*
 * Joins strings in order into one.
 */
package unnamed;

/**
 * Appends every part to one StringBuilder in argument order; a null part adds the text "null", and
 * no parts give an empty string.
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static String of(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
