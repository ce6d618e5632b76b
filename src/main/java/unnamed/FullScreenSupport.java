/*
 * Whether the app may show full-screen call notifications (over the lock screen). From API 34 the
 * user can withdraw this; before that it is always allowed.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class FullScreenSupport {
    private FullScreenSupport() {
    }

    public static boolean isAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 34) {
            return true;
        }
        return context.getSystemService(NotificationManager.class).canUseFullScreenIntent();
    }
}
