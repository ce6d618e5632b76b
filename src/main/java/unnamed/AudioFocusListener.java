/*
 * Dispatches audio focus changes to one of two targets chosen by kind. For kind 0 it updates an
 * AudioFocusManager's state and forwards the change to its player session's handler as message 33.
 * For any other kind it stops a RecordingController on every focus loss.
 */
package unnamed;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final int kind;
    public final Object target;

    public AudioFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                AudioFocusManager manager = (AudioFocusManager) target;
                switch (focusChange) {
                    // A duck request becomes state 4 unless the current focus state has type 1; in
                    // that case the missing break makes it fall through to the transient-loss
                    // handling.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        FocusState focusState = manager.focusState;
                        if (focusState == null || focusState.type != 1) {
                            manager.setState(4);
                            break;
                        }
                    }
                    // Otherwise handled like a transient loss
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        PlayerSession session = manager.session;
                        if (session != null) {
                            // arg1 tells the session's handler the kind of change: 0 for a
                            // transient loss, -1 for a permanent loss and 1 for a gain.
                            session.handler.obtainMessage(33, 0, 0).sendToTarget();
                        }
                        manager.setState(3);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        PlayerSession session = manager.session;
                        if (session != null) {
                            session.handler.obtainMessage(33, -1, 0).sendToTarget();
                        }
                        // On a permanent loss the session is notified first, then focus is
                        // abandoned and the state is set.
                        manager.abandonFocus();
                        manager.setState(1);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        manager.setState(2);
                        PlayerSession session = manager.session;
                        if (session != null) {
                            session.handler.obtainMessage(33, 1, 0).sendToTarget();
                        }
                        break;
                    }
                    default: {
                        Logs.warn(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        break;
                    }
                }
                break;
            }
            default: {
                RecordingController stoppable = (RecordingController) target;
                // Android's focus loss constants are negative, so this stops on every kind of loss
                // and ignores gains.
                if (focusChange < 0) {
                    stoppable.stop();
                }
                break;
            }
        }
    }
}
