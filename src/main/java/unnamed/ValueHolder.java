/*
 * Holds one value for a task that reads it later (TaskRunnable kind 0 finds its controller here; an
 * item a presenter shows at an index holds the shown value).
 */
package unnamed;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
