/*
 * Handler callback chosen by type. Type 2 serves a SessionBinderRecipient's application-looper
 * handler: message 1, the coalesced update, applies the session's pending controller state.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {
    private final int type;
    private final Object target;

    public MessageCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (type == 2 && msg.what == 1) {
            ((SessionBinderRecipient) target).session.applyPendingState();
            return true;
        }
        return false;
    }
}
