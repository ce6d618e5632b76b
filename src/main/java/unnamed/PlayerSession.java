/*
 * The player side of audio focus: its handler receives focus changes as message 33.
 */
package unnamed;

import android.os.Handler;

public final class PlayerSession {
    public final Handler handler;

    public PlayerSession(Handler handler) {
        this.handler = handler;
    }
}
