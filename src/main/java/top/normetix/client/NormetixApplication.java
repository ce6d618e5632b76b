/*
 * Sets up the app lock once per process at application start: it binds the lock to this
 * application and its preference file, engages the lock if it is enabled, restores a lockout
 * deadline from the stored failed attempt count, and registers the lock for activity lifecycle
 * callbacks.
 */
package top.normetix.client;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import unnamed.AppLock;
import unnamed.LockRunnable;

public final class NormetixApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        AppLock lock = AppLock.INSTANCE;
        // Existing preferences mean setup already ran, so the lifecycle callbacks are not
        // registered twice.
        if (AppLock.prefs != null) {
            return;
        }
        AppLock.app = this;
        SharedPreferences preferences = getSharedPreferences("normetix_app_lock", Context.MODE_PRIVATE);
        AppLock.prefs = preferences;
        if (AppLock.locked = AppLock.hasPin()) {
            AppLock.mainHandler.post(new LockRunnable(1));
        }
        if (AppLock.getFailureCount() >= 5) {
            // Example: 5 failures give 30000 ms, 7 give 30000 << 2 = 120000 ms, and 10 or more hit
            // the 900000 ms cap; elapsedRealtime is unaffected by wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            int attempts = AppLock.getFailureCount();
            // Lockout doubles from 30 s per extra failed attempt, capped at 15 minutes.
            AppLock.retryAtMillis = (attempts < 5 ? 0L : Math.min(30000L << Math.min(attempts - 5, 10), 900000L)) + now;
        }
        registerActivityLifecycleCallbacks(lock);
    }
}
