/*
 * Holds the player engine that renderer messages are sent through.
 */
package unnamed;

public final class PlayerEngineHolder {
    public final PlayerEngine engine;

    public PlayerEngineHolder(PlayerEngine engine) {
        this.engine = engine;
    }
}
