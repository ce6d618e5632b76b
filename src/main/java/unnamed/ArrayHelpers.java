/*
 * Array helpers: joining two byte arrays, the first element of an int array, and a linear search
 * of an Object array.
 */
package unnamed;

import java.util.Objects;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    /** A new array holding a followed by b. */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The first element, or null for an empty array. */
    public static Integer firstOrNull(int[] values) {
        return values.length == 0 ? null : values[0];
    }

    /** True when some element equals the value (null matches null). */
    public static boolean contains(Object[] array, Object value) {
        for (Object element : array) {
            if (Objects.equals(element, value)) {
                return true;
            }
        }
        return false;
    }
}
