/*
 * The player's engine as its listeners see it: whether it has been released, and the way to send a
 * message to the renderers of one track type.
 */
package unnamed;

public abstract class PlayerEngine {
    public boolean released;

    public abstract void sendRendererMessage(int trackType, int messageType, Object payload);
}
