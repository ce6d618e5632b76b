/*
 * A media session as its deferred tasks see it: the executor its commands run on, whether a
 * caller's context is still attached, and the registry that forgets a context whose player never
 * became ready (TaskRunnable2 kinds 5 and 6).
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class SessionHost {
    public Executor executor;
    public Registry registry;

    public abstract boolean isAttached(LayoutContext context);

    /** Keeps the contexts a session serves. */
    public interface Registry {
        void unregister(LayoutContext context);
    }
}
