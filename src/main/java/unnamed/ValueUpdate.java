/*
 * An update of a SerialCommandQueue's value: kind 0 replaces whatever value was there with value.
 */
package unnamed;

public final class ValueUpdate {
    public final int value;
    public final int kind;

    public ValueUpdate(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public Object apply(Object current) {
        return value;
    }
}
