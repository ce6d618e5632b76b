/*
 * The alarm set when the app goes to the background: when it fires, the app locks if the pause
 * has lasted the configured timeout.
 */
package unnamed;

import android.app.AlarmManager;

public final class AutoLockAlarmListener implements AlarmManager.OnAlarmListener {
    @Override
    public void onAlarm() {
        AppLock.lockIfTimedOut();
    }
}
