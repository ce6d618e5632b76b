/*
 * Hands one event to the dispatcher's listener; runs on the dispatcher's handler.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final MultiPurposeHelper dispatcher;
    public final ListenerEvent event;
    public final int kind;

    public DispatchRunnable(MultiPurposeHelper dispatcher, ListenerEvent event, int kind) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((HandlerListener) dispatcher.second).onEvent(event);
    }
}
