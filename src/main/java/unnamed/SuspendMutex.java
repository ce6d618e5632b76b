/*
 * A suspending mutex with an owner slot that OWNER updates atomically; unlock frees the lock
 * held for the given owner (null for none).
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class SuspendMutex {
    public static final AtomicReferenceFieldUpdater OWNER =
            AtomicReferenceFieldUpdater.newUpdater(SuspendMutex.class, Object.class, "owner");
    public volatile Object owner;
    public final Mutex mutex = MutexKt.Mutex(false);

    public void unlock(Object owner) {
        this.mutex.unlock(owner);
    }
}
