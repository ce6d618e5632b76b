/*
 * The player's engine as its listeners see it: whether it has been released, and the way to send a
 * message to the renderers of one track type.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public abstract class PlayerEngine {
    public boolean released;
    // The internal player as seen here: the handler its messages go to.
    public HandlerHolder internalPlayer;
    public ListenerSet<Player.Listener> listeners;
    // Updates of a value that the player applies in order on a background thread.
    public SerialCommandQueue commandQueue;

    // Fails when called off the player's application thread.
    public abstract void verifyThread();

    public abstract void sendRendererMessage(int trackType, int messageType, Object payload);
}
