/*
 * The application context together with the wall clock: now() and getTime() are both the current
 * time in milliseconds, as the event scheduling code reads them.
 */
package unnamed;

import android.content.Context;

public final class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
