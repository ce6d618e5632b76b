/*
 * Keeps the running work: the worker of each work-spec id, and the listeners told when a worker
 * has finished. Callers change the map and walk the listeners while holding lock.
 */
package unnamed;

import androidx.work.Logger;
import androidx.work.impl.WorkerWrapper;
import java.util.ArrayList;
import java.util.HashMap;

public final class WorkProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
    public final HashMap workers = new HashMap();

    public WorkerWrapper getWorker(String workSpecId) {
        return (WorkerWrapper) this.workers.get(workSpecId);
    }

    public WorkerWrapper removeWorker(String workSpecId) {
        return (WorkerWrapper) this.workers.remove(workSpecId);
    }
}
