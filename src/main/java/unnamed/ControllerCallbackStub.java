/*
 * The binder-side stub of a SessionBinderRecipient; it holds the recipient weakly so that a
 * lingering binder reference does not keep the controller alive.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class ControllerCallbackStub {
    public final WeakReference<SessionBinderRecipient> recipient;

    public ControllerCallbackStub(SessionBinderRecipient recipient) {
        this.recipient = new WeakReference<>(recipient);
    }
}
