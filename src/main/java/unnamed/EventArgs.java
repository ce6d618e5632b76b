/*
 * The two values of an event that a deferred task emits together, first and second.
 */
package unnamed;

public final class EventArgs {
    public final Object first;
    public final Object second;

    public EventArgs(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
