/*
 * The platform log session id a player reports its metrics under; unset until a metrics listener
 * gives one.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public final class LogSessionRef {
    public LogSessionId logSessionId;

    public void setLogSessionId(LogSessionId logSessionId) {
        this.logSessionId = logSessionId;
    }
}
