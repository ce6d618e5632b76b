/*
 * The player state a controller holds, at a numbered version. merge takes a newer version in and
 * gives the state that results.
 */
package unnamed;

public final class PlayerInfo {
    public final VersionedState version;

    public PlayerInfo(VersionedState version) {
        this.version = version;
    }

    public PlayerInfo merge(VersionedState update) {
        return new PlayerInfo(update);
    }
}
