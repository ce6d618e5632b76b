/*
 * Holds the player engine that renderer messages are sent through.
 */
package unnamed;

public final class MapHost {
    public final PlayerEngine engine;

    public MapHost(PlayerEngine engine) {
        this.engine = engine;
    }
}
