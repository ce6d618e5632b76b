/*
 * Audio focus listener of the call ringtone. The ringtone keeps playing whatever the focus change,
 * since stopRinging alone ends it.
 */
package unnamed;

import android.media.AudioManager;

public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
