/*
 * The player side of audio focus: its handler receives focus changes as message 33.
 */
package unnamed;

import android.os.Handler;

public final class PlayerSession {
    public final Handler handler;
    // Where its events go (TaskRunnable kind 1), and its renderer slots by index.
    public EventDispatcher eventDispatcher;
    public RendererSlot[] slots;

    public PlayerSession(Handler handler) {
        this.handler = handler;
    }
}
