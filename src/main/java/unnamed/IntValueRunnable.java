/*
 * A player listener event carrying one int: kind 2 reports a new audio session id.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class IntValueRunnable implements ListenerSet.Event<Player.Listener> {
    public final int value;
    public final int kind;

    public IntValueRunnable(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void invoke(Player.Listener listener) {
        listener.onAudioSessionIdChanged(value);
    }
}
