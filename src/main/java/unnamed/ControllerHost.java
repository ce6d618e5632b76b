/*
 * Hosts the controllers that use one connection: the ids still active, what is pending for each
 * id, the connection, and the handler its tasks run on. When the last id leaves, the connection is
 * closed a little later (TaskRunnable kind 2, HostTask kind 1).
 */
package unnamed;

import android.os.Handler;
import android.util.SparseArray;

public final class ControllerHost {
    public final ArrayBackedSet activeIds = new ArrayBackedSet();
    public final SparseArray<Object> pendingById = new SparseArray<>();
    public ConnectionHandle connection;
    public final Handler handler;

    public ControllerHost(Handler handler) {
        this.handler = handler;
    }
}
