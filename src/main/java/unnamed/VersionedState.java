/*
 * A numbered version of a controller's player state: an update is merged only when its version is
 * newer than the current one.
 */
package unnamed;

public final class VersionedState {
    public final int version;

    public VersionedState(int version) {
        this.version = version;
    }
}
