/*
 * Silences the ringtone when the screen is turned off while a call rings, as pressing the power
 * button does on a phone. Registered by CallManager only while it has an activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenOffReceiver extends BroadcastReceiver {
    public final CallManager manager;

    public ScreenOffReceiver(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            manager.ringer.stopRinging();
        }
    }
}
