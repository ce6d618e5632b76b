/*
 * Keeps the app running in the foreground while a party listening hold is on. partyHold sets
 * isHolding and starts this service, which shows an ongoing notification as a mediaPlayback
 * foreground service; partyHold off stops it. A start that comes after the hold was released
 * stops the service at once.
 */
package top.normetix.migration;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import top.normetix.app.R;
import top.normetix.client.MainActivity;

/** Foreground service that holds a party listening session. */
public final class PartyListeningService extends Service {
    /** Set by partyHold before it starts or stops the service. */
    public static volatile boolean isHolding;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (!isHolding) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        this.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "party_listening", this.getString(R.string.party_listening_channel), NotificationManager.IMPORTANCE_LOW));
        final Notification notification = new Notification.Builder(this, "party_listening")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(this.getString(R.string.party_listening_title))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        if (Build.VERSION.SDK_INT >= 29) {
            this.startForeground(4410, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            this.startForeground(4410, notification);
        }
        return START_NOT_STICKY;
    }
}
