/*
 * Connects a LegacySessionController to its handlers. Events such as binder death become messages
 * on sessionHandler, but only while one is set. Playback info updates rebuild the controller state
 * and schedule message 1 on the application-looper handler, and at most one such message is queued
 * at a time.
 */
package unnamed;

import android.media.session.MediaController;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.media3.common.util.Assertions;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.legacy.MediaControllerCompat.PlaybackInfo;

import java.util.List;

public final class SessionBinderRecipient implements IBinder.DeathRecipient {

    public final LegacySessionController session;
    public CallbackHandler sessionHandler;
    public final Handler handler;
    public MediaController.Callback callback;
    public final ControllerCallbackStub stub;
    /**
     * Message callback type 2 receives the delayed update messages that scheduleRetry posts on the
     * application looper.
     */
    public SessionBinderRecipient(LegacySessionController session, Looper applicationLooper) {
        this.session = session;
        this.stub = new ControllerCallbackStub(this);
        MessageCallback cb = new MessageCallback(2, this);
        this.handler = new Handler(applicationLooper, cb);
    }

    /**
     * Must run on the compat controller's handler thread, which the verify enforces, and sends the
     * captioning-changed custom command through its command listener.
     */
    public final void notifyCaptioningEnabled(boolean enabled) {
        CompatController wrapper = this.session.compatController;
        wrapper.getClass();
        String sessionCommand = "androidx.media3.session.SESSION_COMMAND_ON_CAPTIONING_ENABLED_CHANGED";
        Assertions.checkState(Looper.myLooper() == wrapper.handler.getLooper());
        CommandListener controller = wrapper.commandListener;
        String argKey = "androidx.media3.session.ARGUMENT_CAPTIONING_ENABLED";
        Bundle args = new Bundle();
        args.putBoolean(argKey, enabled);
        controller.send(new SessionCommand(sessionCommand, args));
    }

    /**
     * Only the playback-info slot of the state is replaced with the converted value; every other
     * field is copied from the current state before the update is scheduled.
     */
    public final void updatePlaybackInfo(PlaybackInfo info) {
        LegacySessionController session = this.session;
        ControllerState state = session.controllerState;
        PlaybackInfo converted = LegacySessionController.convertInfo(info);
        session.controllerState = new ControllerState(state.primary, converted, state.spec, (List) state.items, (CharSequence) state.title, state.unitSize, state.flags, (Bundle) state.extras);
        scheduleRetry();
    }

    @Override
    public final void binderDied() {
        // Binder death is reported as message 8 and is dropped if no session handler is set.
        sendMessage(8, null);
    }
    public final void sendMessage(int what, Object obj) {
        CallbackHandler handler = this.sessionHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Passing null disables the current handler and removes its queued messages; a non-null
     * handler only supplies the looper for a new CallbackHandler.
     */
    public final void setHandler(Handler handler) {
        if (handler == null) {
            CallbackHandler current = this.sessionHandler;
            if (current != null) {
                current.enabled = false;
                current.removeCallbacksAndMessages(null);
                this.sessionHandler = null;
            }
            return;
        }
        this.sessionHandler = new CallbackHandler(this, handler.getLooper());
        this.sessionHandler.enabled = true;
    }

    /**
     * Coalesces updates: while message 1 is queued, another call adds nothing, so a burst produces
     * one update after session.updateDelayMs.
     */
    public final void scheduleRetry() {
        Handler h = handler;
        if (h.hasMessages(1)) {
            return;
        }
        h.sendEmptyMessageDelayed(1, session.updateDelayMs);
    }
}
