/*
 * A media session's controller as its background tasks see it: the handler its work is posted to,
 * the active session and the store it is registered in, the task owner that runs commands, and the
 * player it releases. TaskRunnable3 types 7, 18, 19 and 20 act on it.
 */
package unnamed;

import android.os.Handler;
import android.view.KeyEvent;

import androidx.media3.common.Player;

public abstract class SessionController {
    public Handler handler;
    public ActiveSession session;
    public SessionStores sessionStore;
    public TaskOwner owner;
    public Player engine;

    /** Whether prepare has already run. */
    public abstract boolean isReady();

    public abstract void prepare();

    /** Whether this controller takes the key events of the request itself. */
    public abstract boolean acceptsKey(KeyRequest request);

    public abstract boolean dispatchKey(KeyEvent keyEvent, boolean doubleTap, boolean longPress);
}
