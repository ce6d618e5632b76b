/*
 * The one executor that releases audio tracks off the playback thread, shared by every user and
 * counted under LOCK: the last release (TaskRunnable3 type 2) shuts it down.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class AudioPool {
    public static final Object LOCK = new Object();
    public static int refCount;
    public static ExecutorService executor;

    private AudioPool() {
    }
}
