/*
 * The one wake lock held while wakeful intents are handed to the messaging service; an intent is
 * wakeful when it carries the "com.google.firebase.iid.WakeLockHolder.wakefulintent" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public final class WakeLockHolder {
    public static final Object LOCK = new Object();
    public static PowerManager.WakeLock wakeLock;

    private WakeLockHolder() {
    }

    public static void ensureWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:com.google.firebase.iid.WakeLockHolder");
            wakeLock.setReferenceCounted(true);
        }
    }

    public static void completeWakefulIntent(Intent intent) {
        synchronized (LOCK) {
            if (wakeLock != null && intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false)) {
                intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
                wakeLock.release();
            }
        }
    }
}
