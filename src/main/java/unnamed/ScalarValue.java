/*
 * A parsed value read as a boolean or a string; a kind that cannot be read so fails.
 */
package unnamed;

public abstract class ScalarValue {
    public boolean asBoolean() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public String asString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}
