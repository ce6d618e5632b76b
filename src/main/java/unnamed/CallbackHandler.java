/*
 * The session handler of a SessionBinderRecipient: it handles messages only while enabled, and
 * message 8 (the session's binder died) marks the session controller released.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CallbackHandler extends Handler {
    private final SessionBinderRecipient recipient;
    public boolean enabled;

    public CallbackHandler(SessionBinderRecipient recipient, Looper looper) {
        super(looper);
        this.recipient = recipient;
    }

    @Override
    public void handleMessage(Message msg) {
        if (enabled && msg.what == 8) {
            recipient.session.released = true;
        }
    }
}
