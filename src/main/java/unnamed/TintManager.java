/*
 * The process-wide tint manager, created once by initialize; DEFAULT_MODE is the blend mode used
 * when a tint sets none.
 */
package unnamed;

import android.graphics.PorterDuff;

public final class TintManager {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    public static TintManager instance;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new TintManager();
        }
    }
}
