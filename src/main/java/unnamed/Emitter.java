/*
 * Receives a snapshot of a session's state on the controller's handler.
 */
package unnamed;

public interface Emitter {
    void emit(SnapshotState snapshotState);
}
