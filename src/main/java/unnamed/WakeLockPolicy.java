/*
 * Tells whether the app may hold a wake lock while a message is handed to its service.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class WakeLockPolicy {
    private static WakeLockPolicy instance;

    public static synchronized WakeLockPolicy getInstance() {
        if (instance == null) {
            instance = new WakeLockPolicy();
        }
        return instance;
    }

    public boolean hasWakeLockPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
    }
}
