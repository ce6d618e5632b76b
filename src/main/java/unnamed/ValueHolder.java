/*
 * Holds one value for a task that reads it later (TaskRunnable kind 0 finds its controller here).
 */
package unnamed;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
