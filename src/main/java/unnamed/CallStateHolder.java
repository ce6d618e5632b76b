/*
 * State of an incoming call announced by push while no CallManager runs: the call's key (set
 * before anything is shown, so repeated pushes are ignored and call_end or an action can match),
 * the ringer started for it, and the main-thread handler its timeout is posted to. endCall stops
 * the ringer, drops the pending timeout, removes the call notification and forgets the key.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class CallStateHolder {
    public static volatile String activeKey;
    public static CallRingtonePlayer ringer;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Context appContext;

    private CallStateHolder() {
    }

    /** Keeps the application context; called by every CallManager as it starts. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void endCall(Context context) {
        CallRingtonePlayer player = ringer;
        ringer = null;
        if (player != null) {
            player.stopRinging();
        }
        handler.removeCallbacksAndMessages(null);
        activeKey = null;
        context.getSystemService(NotificationManager.class).cancel(4400);
    }
}
