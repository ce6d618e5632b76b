/*
 * Foreground service for an ongoing call, whose content comes from the static callData map.
 * onStartCommand posts the call notification under id 4400 and promotes the service to the
 * foreground, and onDestroy cancels that same id. With no callData, the service still goes
 * foreground briefly with a generic call-ended text and then stops itself. buildNotification makes
 * the plain text notification on the calls_ongoing channel that both fallback paths use.
 */
package top.normetix.migration;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.Map;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import top.normetix.app.R;

import unnamed.CallNotifier;
import unnamed.ChatNotifier;
import unnamed.CoreUtil;
import unnamed.KeyValuePair;
import unnamed.Objects2;

/** Foreground service that keeps the ongoing-call notification. */
public final class CallService extends Service {
    /**
     * Volatile because onStartCommand reads it while other threads may replace it. Null means
     * there is no call to show.
     */
    public static volatile Map callData;
    public static KeyValuePair notifier;

    /**
     * Ensures the channel exists before building, since the builder refers to calls_ongoing by id.
     */
    public final Notification buildNotification(final String text) {
        CallNotifier.ensureChannel(this);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "calls_ongoing");
        builder.setSmallIcon(R.drawable.ic_stat_normetix);
        builder.setContentTitle("Nimbra");
        builder.setContentText(text);
        builder.setOngoing(true);
        builder.setCategory("call");
        builder.setContentIntent(CallNotifier.createLaunchIntent(this, false));
        final Notification build = builder.build();
        build.getClass();
        return build;
    }

    /**
     * Shows call (the map Dart describes the call with) in the ongoing-call service, starting it in
     * the foreground; null stops the service, which removes the notification.
     */
    public static void clearCall(final Context context, final Map call) {
        CallService.callData = call;
        final Intent intent = new Intent(context, CallService.class);
        if (call != null) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        this.getSystemService(NotificationManager.class).cancel(4400);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        final Map callData = CallService.callData;
        if (callData == null) {
            // Even without call data the service enters the foreground once before stopping, so a
            // start that expects startForeground still gets it. Any failure there is ignored.
            try {
                final String text = ChatNotifier.localizedContext(this).getString(R.string.call_end_generic);
                text.getClass();
                Notification notification = this.buildNotification(text);
                final int sdkInt = Build.VERSION.SDK_INT;
                int foregroundType = 0;
                // The phone-call foreground service type is passed on API 29 and above.
                if (sdkInt >= 30) {
                    foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
                } else if (sdkInt >= 29) {
                    foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
                }
                if (sdkInt >= 29) {
                    this.startForeground(4400, notification, foregroundType);
                } else {
                    this.startForeground(4400, notification);
                }
            }
            catch (Throwable t) {}
            // STOP_FOREGROUND_REMOVE removes the notification on leaving the foreground.
            // START_NOT_STICKY keeps the system from restarting the service.
            this.stopForeground(STOP_FOREGROUND_REMOVE);
            this.stopSelf();
            return START_NOT_STICKY;
        }
        // While the phase is ringingIn the microphone type is never requested. Otherwise it is
        // added only when RECORD_AUDIO is granted.
        final boolean ringingIn = Objects2.equal(callData.get("phase"), "ringingIn");
        final boolean useMicrophone = !ringingIn && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        Notification notification2 = CallNotifier.buildCallNotification(this, callData);
        try {
            final int sdkInt = Build.VERSION.SDK_INT;
            int serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
            // On API 30+ the microphone type is OR-ed in for an answered call with permission.
            // Below 29 no type is passed.
            if (sdkInt >= 30) {
                serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL | (useMicrophone ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0);
            }
            else if (sdkInt < 29) {
                serviceType = 0;
            }
            if (sdkInt >= 29) {
                this.startForeground(4400, notification2, serviceType);
                return START_NOT_STICKY;
            }
            this.startForeground(4400, notification2);
            return START_NOT_STICKY;
        }
        catch (Exception e) {
            // If entering the foreground fails, the notification is posted directly instead. For
            // any phase other than ringingIn it is replaced by the generic ongoing-call text
            // first.
            try {
                final NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                if (!ringingIn) {
                    final String text = ChatNotifier.localizedContext(this).getString(R.string.call_ongoing);
                    text.getClass();
                    notification2 = this.buildNotification(text);
                }
                notificationManager.notify(4400, notification2);
            }
            catch (Throwable t) {}
            return START_NOT_STICKY;
        }
    }
}
