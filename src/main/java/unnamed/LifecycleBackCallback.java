/*
 * Ties an OnBackPressedCallback to a Lifecycle. The callback is added to the dispatcher on
 * ON_START, removed on ON_STOP, and on ON_DESTROY this object stops observing and drops
 * everything. The constructor starts observing at once, and callback holds the removal handle for
 * the current start, which is null while stopped.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleBackCallback implements LifecycleEventObserver, Cancellable {

    public OnBackCallbackCancel callback;
    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle lifecycle;
    public final OnBackPressedCallback backCallback;

    public LifecycleBackCallback(OnBackPressedDispatcher dispatcher,
                                 Lifecycle lifecycle,
                                 OnBackPressedCallback onBackPressedCallback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.backCallback = onBackPressedCallback;

        lifecycle.addObserver(this);
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            var dispatcher = this.dispatcher;
            var backCallback = this.backCallback;
            // The callback goes to the end of the dispatcher's queue, and the handle lets it be
            // removed later.
            dispatcher.callbacks.addLast(backCallback);
            var cancellable = new OnBackCallbackCancel(dispatcher, backCallback);

            backCallback.cancellables.add(cancellable);

            // Recomputes the dispatcher's enabled state now that a callback has been added.
            dispatcher.updateEnabledCallbacks();

            // Later enable or disable changes on the callback run
            // dispatcher.updateEnabledCallbacks through this reference.
            backCallback.enabledChangedCallback = new FunctionReference(0, dispatcher,
                OnBackPressedDispatcher.class,
                "updateEnabledCallbacks",
                "updateEnabledCallbacks()V",
                0,
                1
            );

            callback = cancellable;
        } else {
            if (event == Lifecycle.Event.ON_STOP) {
                OnBackCallbackCancel cancellable = this.callback;

                if (cancellable != null) {
                    cancellable.cancel();
                }
            } else {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this.cancel();
                }
            }

        }
    }

    @Override
    public final void cancel() {
        // Stops observing first, so no later event can add the callback again after cancellation.
        lifecycle.removeObserver(this);
        backCallback.cancellables.remove(this);
        OnBackCallbackCancel cancellable = this.callback;

        if (cancellable != null) {
            cancellable.cancel();
        }

        this.callback = null;
    }
}
