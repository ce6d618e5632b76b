/*
 * A session command: kind 0 is a custom command named by key (with its extras); other kinds are
 * the predefined player and session commands.
 */
package unnamed;

import android.os.Bundle;

public final class ConnectionInfo {
    public final int kind;
    public final String key;
    public final Bundle extras;

    public ConnectionInfo(int kind, String key, Bundle extras) {
        this.kind = kind;
        this.key = key;
        this.extras = extras;
    }
}
