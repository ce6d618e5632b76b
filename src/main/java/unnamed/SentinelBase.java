/*
 * A marker value told apart by its int.
 */
package unnamed;

public abstract class SentinelBase {
    public final int value;

    public SentinelBase(int value) {
        this.value = value;
    }
}
