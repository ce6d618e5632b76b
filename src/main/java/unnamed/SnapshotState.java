/*
 * A snapshot of a session's player state, handed to an emitter on the controller's handler
 * (TaskRunnable3 type 7).
 */
package unnamed;

public final class SnapshotState {
    public final Object state;

    public SnapshotState(Object state) {
        this.state = state;
    }
}
