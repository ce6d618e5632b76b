/*
 * The call notification (id 4400, channel calls_ongoing). For an incoming call it rings through
 * CallRingtonePlayer, not the channel, and offers Decline (a CALL_DECLINE broadcast) and Answer
 * (MainActivity with CALL_ANSWER); otherwise it offers Hang up (CALL_HANGUP) and counts the call
 * time from connectedAtMs. Tapping it opens MainActivity with CALL_SHOW; both activity intents
 * carry the call's key as callKey and the broadcasts carry it as key. show posts it directly.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import top.normetix.app.R;
import top.normetix.client.MainActivity;
import top.normetix.migration.CallActionReceiver;

public final class CallNotifier {
    private CallNotifier() {
    }

    public static void ensureChannel(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel("calls_ongoing") != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("calls_ongoing",
                ChatNotifier.localizedContext(context).getString(R.string.call_channel), NotificationManager.IMPORTANCE_HIGH);
        // The ringtone and vibration come from CallRingtonePlayer, under the user's call settings.
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }

    /** Opens the app's call screen; answer selects CALL_ANSWER, otherwise CALL_SHOW. */
    public static PendingIntent createLaunchIntent(Context context, boolean answer) {
        return launchIntent(context, answer, null);
    }

    private static PendingIntent launchIntent(Context context, boolean answer, String key) {
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(answer ? "top.normetix.migration.CALL_ANSWER" : "top.normetix.migration.CALL_SHOW")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (key != null) {
            intent.putExtra("callKey", key);
        }
        return PendingIntent.getActivity(context, answer ? 4402 : 4401, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent actionIntent(Context context, String action, String key, int requestCode) {
        Intent intent = new Intent(context, CallActionReceiver.class).setAction(action).putExtra("key", key);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Notification buildCallNotification(Context context, Map call) {
        ensureChannel(context);
        Context localized = ChatNotifier.localizedContext(context);
        String key = (String) call.get("key");
        Object peerName = call.get("peerName");
        Object peerUsername = call.get("peerUsername");
        String title = peerName instanceof String && !((String) peerName).isEmpty() ? (String) peerName
                : peerUsername instanceof String ? (String) peerUsername : "";
        boolean ringingIn = "ringingIn".equals(call.get("phase"));
        long connectedAt = call.get("connectedAtMs") instanceof Number ? ((Number) call.get("connectedAtMs")).longValue() : 0L;
        String text;
        if (ringingIn) {
            text = localized.getString(R.string.call_incoming);
        } else if (Boolean.TRUE.equals(call.get("outgoing")) && connectedAt == 0L) {
            text = localized.getString(R.string.call_outgoing);
        } else {
            text = localized.getString(R.string.call_ongoing);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "calls_ongoing")
                .setSmallIcon(R.drawable.ic_stat_normetix)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(launchIntent(context, false, key));
        if (ringingIn) {
            builder.setFullScreenIntent(launchIntent(context, false, key), true)
                    .addAction(0, localized.getString(R.string.call_decline),
                            actionIntent(context, "top.normetix.migration.CALL_DECLINE", key, 4403))
                    .addAction(0, localized.getString(R.string.call_answer), launchIntent(context, true, key));
        } else {
            builder.addAction(0, localized.getString(R.string.call_hangup),
                    actionIntent(context, "top.normetix.migration.CALL_HANGUP", key, 4404));
            if (connectedAt > 0L) {
                builder.setWhen(connectedAt).setShowWhen(true).setUsesChronometer(true);
            }
        }
        return builder.build();
    }

    /** Posts the call notification; without the notification permission nothing is shown. */
    public static void show(Context context, Map call) {
        try {
            context.getSystemService(NotificationManager.class).notify(4400, buildCallNotification(context, call));
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS refused: the ringtone still rings.
        }
    }
}
