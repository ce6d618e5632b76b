/*
 * Audio focus of one player: the focus it asked for, the session told of changes, and the current state (1 no focus, 2 focus, 3 lost for a while, 4 ducked).
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class AudioFocusManager {
    public final AudioManager audioManager;
    public FocusState focusState;
    public PlayerSession session;
    public int state;
    public AudioFocusRequest request;

    public AudioFocusManager(AudioManager audioManager, PlayerSession session) {
        this.audioManager = audioManager;
        this.session = session;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void abandonFocus() {
        if (request != null) {
            audioManager.abandonAudioFocusRequest(request);
        }
    }
}
