/*
 * Removal handle for one callback added to a dispatcher: cancel takes the callback out of the
 * dispatcher's queue and drops this handle and the callback's enabled-change reference.
 */
package unnamed;

public final class OnBackCallbackCancel implements Cancellable {
    public final OnBackPressedDispatcher dispatcher;
    public final OnBackPressedCallback callback;

    public OnBackCallbackCancel(OnBackPressedDispatcher dispatcher, OnBackPressedCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        dispatcher.callbacks.remove(callback);
        callback.cancellables.remove(this);
        callback.enabledChangedCallback = null;
        dispatcher.updateEnabledCallbacks();
    }
}
