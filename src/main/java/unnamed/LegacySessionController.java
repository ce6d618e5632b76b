/*
 * A media controller bound to a legacy (compat) session: the compat controller it talks through,
 * the controller state it last built, the state the delayed update applied, and the delay that
 * coalesces a burst of updates into one.
 */
package unnamed;

import androidx.media3.session.legacy.MediaControllerCompat.PlaybackInfo;

public final class LegacySessionController {
    public CompatController compatController;
    public ControllerState controllerState;
    public ControllerState appliedState;
    public long updateDelayMs;
    public boolean released;

    /** The compat session already reports playback info in the form the state keeps. */
    public static PlaybackInfo convertInfo(PlaybackInfo info) {
        return info;
    }

    /** Runs when the coalesced update message arrives: the pending state becomes the applied one. */
    public void applyPendingState() {
        appliedState = controllerState;
    }
}
