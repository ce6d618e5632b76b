/*
 * Names the device the code runs on, for log lines and device-specific choices.
 */
package unnamed;

import android.os.Build;

public final class Platform {
    public static final String DEVICE_LABEL = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private Platform() {
    }
}
