/*
 * An immutable pair of an int and a boolean. Two pairs are equal when both fields match, and equal
 * pairs give equal hash codes.
 */
package unnamed;

public final class IntBoolPair {
    public final int value;
    public final boolean enabled;

    public IntBoolPair(int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other == null || IntBoolPair.class != other.getClass()) {
                return false;
            }
            IntBoolPair that = (IntBoolPair) other;
            if (this.value != that.value || this.enabled != that.enabled) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The boolean adds 0 or 1 after the int is scaled by 31, so (2, true) hashes to 63 and (2,
        // false) hashes to 62.
        return (this.value * 31) + (this.enabled ? 1 : 0);
    }
}
