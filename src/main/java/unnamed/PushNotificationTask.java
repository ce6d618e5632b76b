/*
 * Handles one push payload in one of two modes fixed at construction: mode 0 handles hidden call
 * pushes, and any other mode handles a new-build announcement. In mode 0, if any CallManager is
 * active, each one gets the whole payload as a "push" event and nothing else happens. Otherwise a
 * well-formed call key either starts an incoming ring (notification, ringtone and delayed timeout)
 * or ends the matching call. The other mode may post an update notification and then always
 * signals every AppUpdater sink. Call state is shared with other code through the static fields of
 * CallStateHolder, and any throwable escapes unchanged.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import top.normetix.app.R;
import top.normetix.client.MainActivity;

public final class PushNotificationTask implements Runnable {
    /**
     * 0 selects the call branch; every other value selects the update branch.
     */
    public final int mode;
    public final Context context;
    public final JSONObject payload;

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    // Hidden push: x is the type, f the peer's name, n their login,
                    // t the send time, id the call key.
                    Context context = this.context;
                    JSONObject payload = this.payload;
                    ArrayList activeManagers = CallManager.activeManagers;
                    // There are active call managers: hand them the whole push as an event.
                    if (!activeManagers.isEmpty()) {
                        int size = activeManagers.size();
                        for (int index = 0; index < size; index++) {
                            CallManager manager = (CallManager) activeManagers.get(index);
                            // Each manager gets its own freshly built map, starting with
                            // type=push.
                            Pair[] pairs = new Pair[1];
                            pairs[0] = new Pair("type", "push");
                            LinkedHashMap event = new LinkedHashMap<>(MapsKt.mapCapacity(1));
                            MapsKt.putAll(event, pairs);
                            // Payload keys are copied after "type" is set, so a payload key named
                            // "type" overwrites the value "push".
                            Iterator<String> keys = payload.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = payload.get(key);
                                // JSONObject.NULL becomes a plain Java null, so receivers never
                                // see the JSON sentinel.
                                if (Intrinsics.areEqual(value, JSONObject.NULL)) {
                                    value = null;
                                }
                                event.put(key, value);
                            }
                            manager.sendEvent(event);
                        }
                        // While any manager is active, the ring and call_end handling below never
                        // runs.
                        return;
                    }
                    String id = payload.optString("id");
                    // Dashes are removed and the text is lowercased, so a UUID-style id with four
                    // dashes becomes 32 lowercase hex digits. A missing id gives an empty string
                    // from optString, fails the pattern and is ignored.
                    String callKey = StringsKt.replace(id, "-", "", false).toLowerCase(Locale.ROOT);
                    if (Pattern.compile("[0-9a-f]{32}").matcher(callKey).matches()) {
                        String type = payload.optString("x");
                        if (Intrinsics.areEqual(type, "call")) {
                            // While a call is already in progress, repeated calls are not handled.
                            if (CallStateHolder.activeKey == null) {
                                // The remaining ring time is counted from the send time "t".
                                long elapsed = System.currentTimeMillis() - payload.optLong("t");
                                // A send time in the future (sender clock ahead) is clamped, so
                                // the full 45 s of ringing remains.
                                if (elapsed < 0) {
                                    elapsed = 0;
                                }
                                // Example: "t" 10000 ms in the past gives elapsed 10000 and
                                // remaining 35000, and the timeout below is posted after 40000 ms.
                                long remaining = 45000 - elapsed;
                                // A push 45 s old or older is dropped, and activeKey stays null.
                                if (remaining > 0) {
                                    // activeKey is set before anything is shown, so later call
                                    // pushes are ignored and a call_end with this key can match.
                                    CallStateHolder.activeKey = callKey;
                                    CallNotifier.show(context, MapsKt.mapOf(new Pair("key", callKey), new Pair("peerName", payload.optString("f")), new Pair("peerUsername", payload.optString("n")), new Pair("phase", "ringingIn"), new Pair("outgoing", false), new Pair("muted", false), new Pair("connectedAtMs", 0)));
                                    CallRingtonePlayer callRingtonePlayer = new CallRingtonePlayer(context);
                                    callRingtonePlayer.startRinging();
                                    // The ringer goes into shared state so that other call code
                                    // can reach it.
                                    CallStateHolder.ringer = callRingtonePlayer;
                                    // The call timeout fires 5 s after the ringing ends.
                                    CallStateHolder.handler.postDelayed(new CallTimeoutTask(callKey, context, 25), 50000 - elapsed);
                                }
                            }
                        } else if (Intrinsics.areEqual(type, "call_end") && Intrinsics.areEqual(CallStateHolder.activeKey, callKey)) {
                            // call_end acts only when its key equals the active key; an end for
                            // any other call is ignored.
                            CallStateHolder.endCall(context);
                        }
                    }
                    return;
                default:
                    // New-build push: vc is the version code, vn its name.
                    Context context2 = this.context;
                    JSONObject payload2 = this.payload;
                    long versionCode = payload2.optLong("vc");
                    String versionName = payload2.optString("vn");
                    // The notification is shown only for builds newer than the installed one and with notifications on;
                    // the listeners below get the event in any case.
                    if (versionCode > context2.getPackageManager().getPackageInfo(context2.getPackageName(), 0).getLongVersionCode() && versionCode <= 2147483647L && NotificationManagerCompat.from(context2).areNotificationsEnabled()) {
                        Context localized = ChatNotifier.localizedContext(context2);
                        NotificationManager notificationManager = context2.getSystemService(NotificationManager.class);
                        // The channel is created on every push; Android accepts this for an
                        // existing channel id.
                        notificationManager.createNotificationChannel(new NotificationChannel("normetix_updates", localized.getString(R.string.update_channel), NotificationManager.IMPORTANCE_DEFAULT));
                        Intent intent = new Intent(context2, MainActivity.class).setAction("android.intent.action.VIEW")
                                .setData(Uri.parse("normetix://settings/updates")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The request code 3000 is the same number as the notification id used
                        // below.
                        PendingIntent contentIntent = PendingIntent.getActivity(context2, 3000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context2, "normetix_updates");
                        notificationBuilder.setSmallIcon(R.drawable.ic_stat_normetix);
                        notificationBuilder.setContentTitle(localized.getString(R.string.update_available_title));
                        // The name is cut to 64 characters. If "vn" is missing or empty, the code
                        // is shown instead: vc 60 with no vn displays "60".
                        String shortName = StringsKt.take(versionName, 64);
                        notificationBuilder.setContentText(localized.getString(R.string.update_available_text,
                                shortName.isEmpty() ? String.valueOf(versionCode) : shortName));
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setOnlyAlertOnce(true);
                        notificationBuilder.setCategory("recommendation");
                        notificationBuilder.setGroup("normetix_chats");
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                        Notification notification = notificationBuilder.build();
                        try {
                            // A fixed tag "update" and id 3000 mean that a later update push
                            // replaces this notification rather than adding a second one.
                            notificationManager.notify("update", 3000, notification);
                        } catch (SecurityException e) {
                            // Without the notification permission nothing is shown.
                        }
                    }
                    // Iterates over a snapshot of instances, so the list can change during
                    // callbacks without disturbing the loop; updaters without a sink are skipped.
                    Iterator it = CollectionsKt.toList(AppUpdater.instances).iterator();
                    while (it.hasNext()) {
                        EventSink eventSink = ((AppUpdater) it.next()).eventSink;
                        if (eventSink != null) {
                            eventSink.success(Collections.singletonMap("type", "published"));
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // The throwable passes through as is, including checked exceptions from JSONObject.
            throw rethrow(thrown);
        }
    }

    // JSONObject.get declares a checked exception; it is rethrown unwrapped.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original object is thrown; the
        // RuntimeException return type is never produced and only lets callers write "throw".
        throw (T) thrown;
    }

    public PushNotificationTask(Context context, JSONObject payload, int mode) {
        this.mode = mode;
        this.context = context;
        this.payload = payload;
    }
}
