/*
 * The stored log events to send again: the database provider they are read from and the
 * dispatcher they go to.
 */
package unnamed;

public final class EventBatch {
    public final Object provider;
    public final Object dispatcher;

    public EventBatch(Object provider, Object dispatcher) {
        this.provider = provider;
        this.dispatcher = dispatcher;
    }
}
