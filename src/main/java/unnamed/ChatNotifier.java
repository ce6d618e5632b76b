/*
 * Posts, refreshes and clears per-chat message notifications and a group summary for one signed-in
 * user and device, and plays in-app sounds and vibration. An incoming JSON message goes through
 * handleIncomingMessage, which turns it into a payload map. postChatNotification then decides
 * whether and how loudly to show it, and buildChatNotification turns the map into a
 * messaging-style notification tagged "chat:<id>" with id 2000. Every post or cancel ends in
 * updateSummaryNotification, which rebuilds the summary under id 2001 from the chat notifications
 * the system still shows. Static maps keyed by chat id hold the highest sequence seen, the last
 * alert time and the latest payload; session changes and clearChatNotifications wipe them.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.normetix.app.R;
import top.normetix.client.MainActivity;
import top.normetix.client.NormetixApplication;
import top.normetix.migration.NotificationActionReceiver;
import top.normetix.migration.NotificationDismissReceiver;

/**
 * Keeps all notification state in static fields, so every caller shares one set of caches whether
 * it goes through INSTANCE or through the static helpers. Only what is written into notification
 * extras outlives the process.
 */
public final class ChatNotifier {

    /**
     * Read by postChatNotification and playInAppAlert. While true, new messages get an in-app
     * sound or vibration and are posted as system notifications only when one already exists for
     * another chat. It is also copied into each payload as "inApp". Volatile, so a write from any
     * thread is seen by the next read without locking.
     */
    public static volatile boolean inAppActive;

    /**
     * Chat id the in-app view is showing, 0 for none. postChatNotification cancels that chat's
     * notification instead of posting it, and playInAppAlert skips vibration for it. Session
     * changes and clearChatNotifications reset it to 0.
     */
    public static volatile long activeChatId;

    /**
     * Ringtone started by the last in-app alert, kept so that the next alert or a reset can stop
     * it first. It is null when nothing played or playback failed.
     */
    public static Ringtone currentRingtone;

    /**
     * User and device pair seen by the last updateSession; only a change to it wipes the per-chat
     * caches.
     */
    public static KeyValuePair session;

    /**
     * Single instance used to reach the synchronized methods, which all lock on it.
     */
    public static final ChatNotifier INSTANCE = new ChatNotifier();

    public static final ArrayList<Object> items = new ArrayList<>();

    /**
     * Elapsed-realtime of the last in-app sound attempt. Starting at -1500 makes the first check
     * pass: at elapsed time 0, 0 - (-1500) = 1500, which is not below the 1500 ms throttle.
     */
    public static long lastSoundTime = -1500L;

    /**
     * Highest message sequence already accounted for in each chat; postChatNotification alerts
     * only for a sequence above it. cancelChatNotification keeps it, so a re-delivered older
     * message stays silent.
     */
    public static final LinkedHashMap<Long, Long> lastSeqByChat = new LinkedHashMap<>();

    /**
     * Elapsed-realtime of the last audible alert in each chat. It drives the 3-second per-chat
     * throttle and is copied into the notification extras.
     */
    public static final LinkedHashMap<Long, Long> lastAlertByChat = new LinkedHashMap<>();

    /**
     * Latest payload map for each chat, used by refreshAllNotifications to rebuild notifications
     * with full text while the app is unlocked.
     */
    public static final LinkedHashMap<Long, Map<?, ?>> messagesByChat = new LinkedHashMap<>();

    /**
     * Builds the tap intent: a deep-link URI to the chat, or to the chat list when chatId is 0 or
     * negative. It also carries the user and device, so parseChatIdFromIntent can reject a tap
     * meant for another account. All calls share request code 0, but PendingIntents are told apart
     * by the data URI, so each chat gets its own. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing intent with the same URI.
     */
    public static PendingIntent createContentIntent(Context context, long user, long device, long chatId) {
        Uri uri = Uri.parse(chatId > 0
                ? "normetix-flutter://chat/" + chatId
                : "normetix-flutter://chats");
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and delivers the intent
        // to it instead of stacking a new copy.
        Intent intent = new Intent(context, MainActivity.class)
                .setData(uri)
                .putExtra("notificationUser", user)
                .putExtra("notificationDevice", device)
                .addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                );
        return PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Broadcast sent when a notification is swiped away. User, device and chat id go into the URI
     * rather than the extras, which keeps every chat's dismiss intent distinct although they share
     * request code 0. Chat id 0 stands for the summary.
     */
    public static PendingIntent createDismissIntent(Context context, long user, long device, long chatId) {
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, NotificationDismissReceiver.class)
                        .setData(Uri.parse(
                                "normetix-flutter-dismiss://" + user + "/" + device + "/" + chatId
                        )),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Builds the broadcast for a notification button. The action name is part of the URI, so
     * "reply" and "read" for the same chat are separate PendingIntents. The seq extra is
     * overwritten by FLAG_UPDATE_CURRENT on every rebuild, so the receiver sees the newest
     * sequence.
     */
    public static PendingIntent createActionIntent(
            Context context,
            String action,
            long user,
            long device,
            long chatId,
            long messageSeq
    ) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, NotificationActionReceiver.class)
                        .setData(Uri.parse(
                                "normetix-flutter-action://" + action + "/" + user + "/" + device + "/" + chatId
                        ))
                        .putExtra("seq", messageSeq),
                // a reply action must stay mutable so the typed text can be added; before
                // Android 12 an intent without FLAG_IMMUTABLE is mutable
                (
                        action.equals("reply")
                                ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                                : PendingIntent.FLAG_IMMUTABLE
                ) |
                        PendingIntent.FLAG_UPDATE_CURRENT
        );
        return pendingIntent;
    }

    /**
     * Returns the chat ids of visible chat notifications that belong to this user and device. A
     * notification counts when its id is 2000, its tag starts with "chat:", its user and device
     * extras match and, on API 35 and later, its FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY bit is clear.
     */
    public static ArrayList<Long> activeChatIds(Context context, long user, long device) {
        StatusBarNotification[] activeNotifications =
                context.getSystemService(NotificationManager.class).getActiveNotifications();

        ArrayList<StatusBarNotification> chatNotifications = new ArrayList<>();

        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getId() == 2000) {
                String tag = notification.getTag();
                if (tag != null
                        && tag.startsWith("chat:")
                        && notification.getNotification().extras.getLong("normetix_user") == user
                        && (Build.VERSION.SDK_INT < 35
                        || (notification.getNotification().flags & Notification.FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY) == 0)
                        && notification.getNotification().extras.getLong("normetix_device") == device) {
                    chatNotifications.add(notification);
                }
            }
        }

        ArrayList<Long> chatIds = new ArrayList<>();

        for (StatusBarNotification notification : chatNotifications) {
            String tag = notification.getTag();
            // Example: tag "chat:42" yields 42. A suffix that does not parse yields null and is
            // skipped, so the result can be shorter than the number of matching notifications.
            Long chatId = NumberParser.parseLongOrNull(StringUtils.removePrefix(tag, "chat:"));
            if (chatId != null) {
                chatIds.add(chatId);
            }
        }
        return chatIds;
    }

    /**
     * Reloads the stored session. If the active user/device pair differs from the cached one, it
     * drops every per-chat cache, clears activeChatId and stops any ringtone, so state from one
     * account is not used for the next. A load failure counts as no session. The summary is
     * rebuilt every time, even when nothing changed.
     */
    public final synchronized void updateSession(Context context) {
        KeyValuePair previousSession;
        Object value;
        KeyValuePair found;
        try {
            EncryptedStorage store = new EncryptedStorage(context);
            context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
            value = store.loadSession();
        } catch (Throwable error) {
            // Any failure while opening or reading the store is wrapped, so the session counts as
            // absent instead of the exception reaching the caller.
            value = new ErrorWrapper(error);
        }

        Map<?, ?> storedSession = null;
        if (!(value instanceof ErrorWrapper)) {
            storedSession = (Map<?, ?>) value;
        }

        boolean active;
        // Only an "active" entry equal to Boolean.TRUE counts; a missing map, a missing key or the
        // string "true" all give false.
        if (storedSession != null) {
            active = Objects2.equal(
                    storedSession.get("active"),
                    Boolean.TRUE
            );
        } else {
            active = false;
        }

        Long userId = null;
        Long deviceId = null;
        if (active) {
            userId = NumberParser.parseLongOrNull(
                    String.valueOf(storedSession.get("userId"))
            );
            deviceId = NumberParser.parseLongOrNull(
                    String.valueOf(storedSession.get("deviceId"))
            );

            // Both ids must parse; if either is missing, the session is treated as absent.
            if (userId != null && deviceId != null) {
                found = new KeyValuePair(userId, deviceId);
            } else {
                found = null;
            }
        } else {
            found = null;
        }

        previousSession = session;
        // Compares the pair by value, so repeated calls for the same account keep the caches;
        // going from null to null is also no change.
        if (!Objects2.equal(previousSession, found)) {
            session = found;

            lastSeqByChat.clear();
            lastAlertByChat.clear();
            messagesByChat.clear();
            activeChatId = 0L;

            if (currentRingtone != null) {
                currentRingtone.stop();
            }
            currentRingtone = null;
        }

        updateSummaryNotification(context);
    }

    /**
     * Rebuilds the group summary (id 2001) from the chat notifications the system shows now. Chat
     * notifications that don't belong to the stored active user and device are cancelled, and the
     * summary is cancelled when none remain. Otherwise the summary shows how many chats and
     * messages are pending, with up to six lines. Because it reads the live notification list, it
     * has to run after any post or cancel of a chat notification.
     */
    public final synchronized void updateSummaryNotification(Context context) {

        NotificationManager manager = context.getSystemService(NotificationManager.class);

        Object value;
        try {
            EncryptedStorage store = new EncryptedStorage(context);
            context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
            value = store.loadSession();
        } catch (Throwable error) {
            value = new ErrorWrapper(error);
        }

        // A failed load leaves sessionMap null, so no notification matches below and every chat
        // notification is cancelled.
        Map<?, ?> sessionMap = null;
        if (!(value instanceof ErrorWrapper)) {
            sessionMap = (Map<?, ?>) value;
        }

        Long userId = NumberParser.parseLongOrNull(
                String.valueOf(
                        sessionMap != null
                                ? sessionMap.get("userId")
                                : null
                )
        );

        Long deviceId = NumberParser.parseLongOrNull(
                String.valueOf(
                        sessionMap != null
                                ? sessionMap.get("deviceId")
                                : null
                )
        );

        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();

        ArrayList<StatusBarNotification> chatNotifications = new ArrayList<>();

        for (StatusBarNotification notification : activeNotifications) {

            String tag = notification.getTag();

            if (tag != null &&
                    tag.startsWith("chat:") &&
                    notification.getId() == 2000) {

                chatNotifications.add(notification);
            }
        }

        ArrayList<StatusBarNotification> userChatNotifications =
                new ArrayList<>();

        for (StatusBarNotification notification : chatNotifications) {

            // Without an active session nothing is added to userChatNotifications, so all chat
            // notifications end up cancelled.
            boolean activeSession = false;
            if (sessionMap != null) {
                activeSession = Objects2.equal(
                        sessionMap.get("active"),
                        Boolean.TRUE
                );
            }

            if (activeSession) {

                long notificationUser =
                        notification.getNotification()
                                .extras
                                .getLong("normetix_user");

                // Extras read as 0 when missing, so a notification without a user or device extra
                // never matches a parsed positive id.
                if (userId == null || notificationUser != userId) {
                    continue;
                }

                long notificationDevice =
                        notification.getNotification()
                                .extras
                                .getLong("normetix_device");

                if (deviceId == null || notificationDevice != deviceId) {
                    continue;
                }

                userChatNotifications.add(notification);
            }
        }
        Collection<StatusBarNotification> userChatNotificationSet =
                CollectionsKt.toSet(userChatNotifications);

        Iterable<StatusBarNotification> notificationsToCancel;

        // If nothing matches, every chat notification is cancelled; otherwise only those outside
        // the matching set are. Either way, another account's notifications never stay next to
        // this account's summary.
        if (userChatNotificationSet.isEmpty()) {
            notificationsToCancel =
                    CollectionsKt.toList(chatNotifications);
        } else {
            @SuppressWarnings("unchecked")
            Collection<StatusBarNotification> destination = new ArrayList<>();

            for (StatusBarNotification notification : chatNotifications) {
                if (!userChatNotificationSet.contains(notification)) {
                    destination.add(notification);
                }
            }

            notificationsToCancel = destination;
        }

        for (StatusBarNotification notification : notificationsToCancel) {
            manager.cancel(notification.getTag(), notification.getId());
        }

        // With no matching chats or no usable ids there is nothing to summarise, so the old
        // summary is removed and no new one is posted.
        if (userChatNotifications.isEmpty() || userId == null || deviceId == null) {
            manager.cancel(2001);
            return;
        }

        Context localizedContext =
                ChatNotifier.localizedContext(context);

        // Adds up each notification's number, which buildChatNotification sets from the payload
        // count (at least 1). Example: three chats with counts 1, 4 and 2 format the summary
        // string with 3 chats and 7 messages.
        int totalMessages = 0;

        for (StatusBarNotification notification : userChatNotifications) {
            totalMessages += notification.getNotification().number;
        }

        String title = localizedContext.getString(
                R.string.notification_summary,
                userChatNotifications.size(),
                totalMessages
        );

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(title);

        // Sorts with FileAgeComparator(7) and keeps at most six entries. Each entry adds its
        // stored summary line, or an empty line when that extra is missing.
        List<StatusBarNotification> sortedNotifications =
                CollectionsKt.sortedWith(
                        userChatNotifications,
                        new FileAgeComparator(
                                7
                        )
                );

        List<StatusBarNotification> topNotifications =
                CollectionsKt.take(
                        sortedNotifications,
                        6
                );

        for (StatusBarNotification notification : topNotifications) {

            String line =
                    notification.getNotification()
                            .extras
                            .getString("normetix_line");

            if (line == null) {
                line = "";
            }

            inboxStyle.addLine(line);
        }

        // Posted on the direct-message channel, silent and marked as the group summary with the
        // same group key as the chat notifications. The system collapses the chats under it
        // without a second sound.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        localizedContext,
                        new SoundNotificationManager(
                                localizedContext
                        )
                                .directChannelId()
                );

        PendingIntent intent;

        builder.setSmallIcon(R.drawable.ic_stat_normetix);

        builder.setContentTitle(
                        "Normetix"
                );

        builder.setContentText(
                        title
                );

        builder.setStyle(
                inboxStyle
        );

        // Chat id 0 makes a tap open the chat list and makes a dismissal report the summary rather
        // than a single chat.
        builder.setContentIntent(
                createContentIntent(
                        context,
                        userId,
                        deviceId,
                        0L
                ));

        intent = createDismissIntent(
                context,
                userId,
                deviceId,
                0L
        );
        builder.setDeleteIntent(
                intent);

        builder.setGroup("normetix_chats");

        builder.setGroupSummary(true);

        builder.setSilent(true);

        builder.setVisibility(Notification.VISIBILITY_PRIVATE);

        Notification notification =
                builder.build();

        // A SecurityException from notify is swallowed, and the summary is then simply not shown.
        try {
            manager.notify(
                    2001,
                    notification
            );
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Reads the stored session and calls Checks.fail unless user and device are positive and equal
     * to the ids of an active session. Ids are compared as strings, so a stored 42 and a stored
     * "42" both match user 42. With no stored session the active test fails first, so s is never
     * dereferenced when null.
     */
    public static void requireSession(Context context, long user, long device)
            throws IOException {

        EncryptedStorage store = new EncryptedStorage(context);
        context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
        Map<?, ?> s = store.loadSession();

        boolean active = false;
        if (s != null) {
            active = Objects2.equal(
                    s.get("active"),
                    Boolean.TRUE
            );
        }

        if (user <= 0
                || device <= 0
                || !active
                || !String.valueOf(s.get("userId"))
                .equals(String.valueOf(user))
                || !String.valueOf(s.get("deviceId"))
                .equals(String.valueOf(device))) {

            Checks.fail(
                    "Check failed."
            );
        }
    }

    /**
     * Cancels every chat notification and the summary whatever their user or device. It also
     * resets all per-chat caches, the active chat and the ringtone, without reading the session
     * first.
     */
    public static void clearChatNotifications(Context context) {
        NotificationManager manager =
                context.getSystemService(NotificationManager.class);

        StatusBarNotification[] activeNotifications =
                manager.getActiveNotifications();

        ArrayList<StatusBarNotification> notificationsToCancel =
                new ArrayList<>();

        for (StatusBarNotification notification : activeNotifications) {

            String tag = notification.getTag();

            if ((tag != null && tag.startsWith("chat:"))
                    || notification.getId() == 2001) {

                notificationsToCancel.add(notification);
            }
        }

        for (StatusBarNotification notification : notificationsToCancel) {
            manager.cancel(
                    notification.getTag(),
                    notification.getId()
            );
        }

        lastAlertByChat.clear();
        lastSeqByChat.clear();
        messagesByChat.clear();

        activeChatId = 0L;

        if (currentRingtone != null) {
            currentRingtone.stop();
        }

        currentRingtone = null;
    }

    /**
     * Decodes a tap intent made by createContentIntent. Returns null when there is no URI, the
     * scheme differs, or the user or device extras differ from the given pair; missing extras read
     * as 0 and so never match real ids. Returns 0 for the chat-list host. For the chat host it
     * returns the id only when there is exactly one positive numeric path segment: ".../chat/42"
     * gives segments ["42"] and so 42, while ".../chat/0" and ".../chat/4/2" give null.
     */
    public static Long parseChatIdFromIntent(Intent intent, long user, long device) {

        Uri data = intent.getData();

        if (data == null ||
                !Objects2.equal(data.getScheme(), "normetix-flutter")) {
            return null;
        }

        long notificationUser =
                intent.getLongExtra("notificationUser", 0L);

        long notificationDevice =
                intent.getLongExtra("notificationDevice", 0L);

        if (notificationUser != user || notificationDevice != device) {
            return null;
        }

        String host = data.getHost();

        if (host != null) {
            switch (host) {
                case "chats":
                    return 0L;

                case "chat":
                    List<String> pathSegments = data.getPathSegments();
                    String chatIdText = null;
                    if (pathSegments.size() == 1) {
                        chatIdText = pathSegments.get(0);
                    }
                    String s = chatIdText;

                    if (s != null) {

                        Long chatId =
                                NumberParser.parseLongOrNull(s);

                        if (chatId != null && chatId > 0L) {
                            return chatId;
                        }
                    }
                    break;
            }
        }

        return null;
    }

    /**
     * Turns one pushed JSON message into the payload map that postChatNotification and
     * buildChatNotification read, then posts it. The fields are "t" text, "k" kind, "f" sender
     * name, "n" unread count and "u" sender id. seq and newSeq are both messageSeq, so any
     * positive messageSeq counts as new. The payload is never a group, never offers reply and has
     * an empty "more". Exceptions from the session check reach the caller.
     */
    public final void handleIncomingMessage(
            long user,
            long device,
            long chatId,
            long messageSeq,
            Context context,
            JSONObject message
    ) throws IOException {

        Context localizedContext =
                localizedContext(context);

        String text = message.optString("t");

        if (StringUtils.isBlank(text)) {

            // Blank text is replaced by a localised placeholder chosen by kind: 2, 3, 4, 6 and 8
            // select the photo, voice, file, video and location strings, and any other kind
            // selects the generic new-message string.
            int kind = message.optInt("k");

            int resId;

            switch (kind) {
                case 2:
                    resId = R.string.send_photo;
                    break;

                case 3:
                    resId = R.string.voice_message;
                    break;

                case 4:
                    resId = R.string.send_file;
                    break;

                case 6:
                    resId = R.string.send_video;
                    break;

                case 8:
                    resId = R.string.location;
                    break;

                default:
                    resId = R.string.new_message;
                    break;
            }

            text = localizedContext.getString(resId);
        }

        // This exact English sentence is swapped for its localised resource; the match is exact,
        // so any variation passes through unchanged.
        if (Objects2.equal(
                text,
                "Open Normetix to view this account notification."
        )) {

            text = localizedContext.getString(
                    R.string.account_notice_preview
            );

        } else if (text.startsWith("\u2063location:")) {

            // Text starting with the invisible-separator character and "location:" shows only the
            // localised location label, and the rest of the text is dropped.
            text = localizedContext.getString(
                    R.string.location
            );

        } else if (text.startsWith("\u2063call:")) {

            // Call records are the marker and "call:", then an outcome word, then optionally ":"
            // and a duration in seconds. A duration that is missing or does not parse counts as 0,
            // and the label then stands alone.
            String rest =
                    StringUtils.removePrefix(
                            text,
                            "\u2063call:"
                    );

            List<String> parts =
                    StringUtils.split(
                            rest,
                            new char[]{':'}
                    );

            String durationText = null;

            if (1 < parts.size()) {
                durationText = parts.get(1);
            }

            long duration = 0L;

            if (durationText != null) {

                Long parsedDuration =
                        NumberParser.parseLongOrNull(durationText);

                if (parsedDuration != null) {
                    duration = parsedDuration;
                }
            }

            String type = parts.get(0);

            int resId;

            // Outcome words pick a label: "cancelled", "busy" and "missed" share the missed label,
            // and any unknown word gets the failed label.
            switch (type) {
                case "cancelled":
                    resId = R.string.call_record_missed;
                    break;

                case "busy":
                case "missed":
                    resId = R.string.call_record_missed;
                    break;

                case "declined":
                    resId = R.string.call_record_declined;
                    break;

                case "ended":
                    resId = R.string.call_record_incoming;
                    break;

                default:
                    resId = R.string.call_record_failed;
                    break;
            }

            String callText =
                    localizedContext.getString(resId);

            // A positive duration is added in parentheses, formatted with the first configured
            // locale. Example: 3725 s gives 3725/3600 = 1, (3725/60)%60 = 2 and 3725%60 = 5, so
            // "1:02:05"; 125 s gives "02:05".
            if (duration > 0) {

                String durationDisplay;

                if (duration >= 3600) {

                    Locale locale =
                            localizedContext.getResources()
                                    .getConfiguration()
                                    .getLocales()
                                    .get(0);

                    Object[] args = {
                            duration / 3600,
                            (duration / 60) % 60,
                            duration % 60
                    };

                    durationDisplay =
                            String.format(
                                    locale,
                                    "%d:%02d:%02d",
                                    args
                            );

                } else {
                    Locale locale =
                            localizedContext.getResources()
                                    .getConfiguration()
                                    .getLocales()
                                    .get(0);

                    Object[] args = {
                            duration / 60,
                            duration % 60
                    };

                    durationDisplay =
                            String.format(
                                    locale,
                                    "%02d:%02d",
                                    args
                            );
                }

                callText =
                        callText
                                + " ("
                                + durationDisplay
                                + ")";
            }

            text = callText;
        }

        String sender =
                message.optString("f");

        // A blank sender falls back to a fixed name string, which also becomes the notification
        // title.
        if (StringUtils.isBlank(sender)) {
            sender = "Normetix";
        }

        // Every value is a string, boolean, int, long or a list of maps, so the whole map can be
        // serialised to JSON for the text-free copy kept in the extras. count is at least 1 even
        // when "n" is 0 or negative, and "time" is the local clock when the message is handled.
        Map<?, ?> msg =
                MapBuilder.mapOf(
                        new KeyValuePair("chat", String.valueOf(chatId)),
                        new KeyValuePair("seq", String.valueOf(messageSeq)),
                        new KeyValuePair("newSeq", String.valueOf(messageSeq)),
                        new KeyValuePair("group", Boolean.FALSE),
                        new KeyValuePair(
                                "count",
                                Math.max(
                                        1,
                                        message.optInt("n", 1)
                                )
                        ),
                        new KeyValuePair("title", sender),
                        new KeyValuePair(
                                "you",
                                localizedContext.getString(
                                        R.string.you
                                )
                        ),
                        new KeyValuePair(
                                "newMessage",
                                localizedContext.getString(
                                        R.string.new_message
                                )
                        ),
                        new KeyValuePair("more", ""),
                        new KeyValuePair(
                                "reply",
                                localizedContext.getString(
                                        R.string.reply
                                )
                        ),
                        new KeyValuePair(
                                "replyHint",
                                localizedContext.getString(
                                        R.string.reply_hint
                                )
                        ),
                        new KeyValuePair(
                                "read",
                                localizedContext.getString(
                                        R.string.mark_as_read
                                )
                        ),
                        new KeyValuePair("canReply", Boolean.FALSE),
                        new KeyValuePair(
                                "inApp",
                                inAppActive
                        ),
                        new KeyValuePair(
                                "messages",
                                CollectionsKt.listOf(
                                        MapBuilder.mapOf(
                                                new KeyValuePair("text", text),
                                                new KeyValuePair("sender", sender),
                                                new KeyValuePair(
                                                        "senderId",
                                                        String.valueOf(
                                                                message.optLong("u")
                                                        )
                                                ),
                                                new KeyValuePair(
                                                        "time",
                                                        System.currentTimeMillis()
                                                )
                                        )
                                )
                        )
                );

        postChatNotification(
                context,
                user,
                device,
                msg
        );
    }

    /**
     * Re-renders every visible chat notification of any user with the current lock and preview
     * settings, always silently. A notification qualifies by id 2000, a "chat:" tag with a
     * parsable id, and on API 35 and later a clear FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY bit. Unlocked, it uses the in-memory
     * payload; locked, it uses the text-free copy from the extras, so locked notifications lose
     * their texts. A failure on one notification doesn't stop the rest, and the summary is rebuilt
     * at the end.
     */
    public final synchronized void refreshAllNotifications(
            NormetixApplication application
    ) {
        NotificationManager manager =
                application.getSystemService(NotificationManager.class);

        boolean locked = false;

        // AppLock is checked only when its preferences are set up; otherwise the app counts as
        // unlocked.
        if (AppLock.prefs != null) {
            AppLock.lockIfTimedOut();
            locked = AppLock.locked;
        }

        SoundNotificationManager soundManager =
                new SoundNotificationManager(
                        localizedContext(application)
                );

        StatusBarNotification[] activeNotifications =
                manager.getActiveNotifications();

        for (StatusBarNotification notification : activeNotifications) {

            if (notification.getId() != 2000) {
                continue;
            }

            String tag = notification.getTag();

            if (tag == null || !tag.startsWith("chat:")) {
                continue;
            }

            if (Build.VERSION.SDK_INT >= 35 &&
                    (notification.getNotification().flags & Notification.FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY) != 0) {
                continue;
            }

            String chatTag = notification.getTag();

            Long chatId =
                    NumberParser.parseLongOrNull(StringUtils.removePrefix(chatTag, "chat:"));

            if (chatId == null) {
                continue;
            }

            Bundle extras = notification.getNotification().extras;

            long user = extras.getLong("normetix_user");
            long device = extras.getLong("normetix_device");

            Map<?, ?> messageMap = null;

            // When unlocked and no payload is cached, for example after the process restarted and
            // the static map emptied, the notification is left as it is.
            if (!locked) {
                messageMap = messagesByChat.get(chatId);
            } else {
                // while locked, rebuild from the text-free copy stored in the notification
                String viewText = extras.getString("normetix_view");

                if (viewText != null) {

                    Object value;
                    try {
                        // The stored JSON is turned back into maps and lists. A parse failure
                        // leaves the payload null, which cancels the notification while locked.
                        value = (Map<?, ?>) jsonToJavaValue(new JSONObject(viewText));
                    } catch (Throwable error) {
                        value = new ErrorWrapper(error);
                    }

                    Object object = null;

                    if (!(value instanceof ErrorWrapper)) {
                        object = value;
                    }

                    @SuppressWarnings("unchecked")
                    Map<String, Object> casted = (Map<String, Object>) object;
                    messageMap = casted;
                }
            }

            // While locked, a notification that cannot be rebuilt without text is cancelled rather
            // than left showing content.
            if (messageMap == null) {

                if (locked) {
                    manager.cancel(
                            notification.getTag(),
                            notification.getId()
                    );
                }

            } else {

                try {

                    // Posting again under the same tag and id replaces the original. preview is
                    // always off while locked, and enableSound false keeps the update silent.
                    manager.notify(
                            notification.getTag(),
                            2000,
                            buildChatNotification(
                                    application,
                                    user,
                                    device,
                                    chatId,
                                    messageMap,
                                    !locked &&
                                            soundManager.prefs.getBoolean(
                                                    "preview",
                                                    true
                                            ),
                                    locked,
                                    false
                            )
                    );

                } catch (Exception ignored) {
                }
            }
        }

        updateSummaryNotification(application);
    }

    /**
     * Recursively turns org.json values into plain Java collections. Objects become a
     * LinkedHashMap in key iteration order, arrays become an ArrayList in index order,
     * JSONObject.NULL becomes null, and any other value (string, boolean, number) is returned
     * unchanged. Example: {"a":[1,null]} becomes a map from "a" to the list [1, null]. A
     * JSONException from get reaches the caller.
     */
    public static Object jsonToJavaValue(Object value) throws JSONException {

        if (value instanceof JSONObject) {

            JSONObject json = (JSONObject) value;

            Iterable<String> keys = json::keys;

            Map<String, Object> result = new LinkedHashMap<>();

            for (Iterator<?> iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                result.put(key, jsonToJavaValue(json.get(key)));
            }
            return result;
        }

        if (value instanceof JSONArray) {

            JSONArray array = (JSONArray) value;

            IntRange indices = RangesKt.until(0, array.length());

            List<Object> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));

            IntIterator iterator = indices.iterator();

            while (iterator.hasNext()) {
                list.add(jsonToJavaValue(array.get(iterator.nextInt())));
            }
            return list;
        }

        if (Objects2.equal(value, JSONObject.NULL)) {
            return null;
        }

        return value;
    }

    /**
     * Decides whether and how a chat payload becomes a system notification. Steps in order: check
     * the session, reject non-positive chat ids, honour the direct/group switches, play an in-app
     * alert, and skip posting in the cases below. Then stop if notifications are disabled, decide
     * whether this update may make noise, update the caches and post. "chat", "seq" and "newSeq"
     * must have string forms that parse as a long, or Long.parseLong throws NumberFormatException.
     */
    public final synchronized void postChatNotification(
            Context context,
            long user,
            long device,
            Map<?, ?> message
    ) throws IOException {

        // The session is checked before anything else, so a payload for another account changes no
        // cache.
        requireSession(context, user, device);

        long chatId =
                Long.parseLong(
                        String.valueOf(message.get("chat"))
                );

        // Chat id 0 means the chat list in the intents, so only positive ids are accepted here.
        if (chatId <= 0) {
            throw new IllegalArgumentException(
                    "Failed requirement."
            );
        }

        SoundNotificationManager soundManager =
                new SoundNotificationManager(
                        localizedContext(context)
                );

        boolean group =
                Objects2.equal(
                        message.get("group"),
                        Boolean.TRUE
                );

        // Both switches default to on. Turning one off also removes any notification already shown
        // for this chat.
        boolean enabled =
                group
                        ? soundManager.prefs.getBoolean("groups", true)
                        : soundManager.prefs.getBoolean("direct", true);

        if (!enabled) {
            cancelChatNotification(
                    context,
                    chatId
            );
            return;
        }

        long newSeq =
                Long.parseLong(
                        String.valueOf(
                                message.get("newSeq")
                        )
                );

        // The in-app alert runs before the checks below, so it plays even when posting is then
        // skipped. A newSeq of 0 or less never alerts.
        if (inAppActive && newSeq > 0) {
            playInAppAlert(
                    context,
                    soundManager,
                    chatId
            );
        }

        NotificationManager manager =
                context.getSystemService(NotificationManager.class);

        StatusBarNotification[] activeNotifications =
                manager.getActiveNotifications();

        StatusBarNotification existingNotification = null;

        // Finds the current notification for this chat by tag and id 2000; its extras supply the
        // stored sequence and alert time below.
        for (StatusBarNotification notification : activeNotifications) {
            if (Objects2.equal(
                    notification.getTag(),
                    "chat:" + chatId
            ) && notification.getId() == 2000) {

                existingNotification = notification;
                break;
            }
        }

        // With inAppActive set, nothing is posted when this chat is open, and its notification is
        // removed. Nothing is posted either when no notification exists for the chat yet. An
        // existing notification for a chat that isn't open is still updated.
        if (inAppActive &&
                (activeChatId == chatId || existingNotification == null)) {

            if (activeChatId == chatId) {
                cancelChatNotification(
                        context,
                        chatId
                );
            }
            return;
        }

        NotificationManagerCompat settings =
                NotificationManagerCompat.from(context);

        // When notifications are turned off for the app, nothing is posted and the caches stay
        // untouched.
        if (!settings.areNotificationsEnabled()) {
            return;
        }

        soundManager.resetChannels();

        long sequence =
                Long.parseLong(
                        String.valueOf(
                                message.get("seq")
                        )
                );

        Long lastSeqObject =
                lastSeqByChat.get(chatId);

        long lastSeq = 0L;

        if (lastSeqObject != null) {
            lastSeq = lastSeqObject;
        }

        long notificationSeq = 0L;

        if (existingNotification != null) {

            android.app.Notification nativeNotification =
                    existingNotification.getNotification();

            if (nativeNotification != null &&
                    nativeNotification.extras != null) {

                notificationSeq =
                        nativeNotification.extras.getLong("normetix_seq");
            }
        }

        // The larger of the cached value and the one stored in the notification is used, so alerts
        // stay correct after a restart empties the static map. Example: cached 10, notification 12
        // and incoming seq 13 give 12, so 13 alerts; a second delivery of 13 finds 13 cached and
        // stays silent.
        long acknowledgedSeq =
                Math.max(
                        lastSeq,
                        notificationSeq
                );

        long currentTime = SystemClock.elapsedRealtime();

        // A missing time defaults to -3000, so with no record the throttle check passes, since any
        // elapsed time of 0 or more minus -3000 is at least 3000. The notification's stored value
        // is used only when this process has no record.
        long lastAlert = -3000L;

        Long alertTime =
                lastAlertByChat.get(chatId);

        if (alertTime != null) {
            lastAlert = alertTime;
        } else if (existingNotification != null) {

            android.app.Notification nativeNotification =
                    existingNotification.getNotification();

            if (nativeNotification != null &&
                    nativeNotification.extras != null) {

                alertTime =
                        nativeNotification.extras.getLong(
                                "normetix_alert",
                                -3000L
                        );
            }

            if (alertTime != null) {
                lastAlert = alertTime;
            }
        }

        // alert only for unseen messages, at most once every 3 seconds per chat
        boolean shouldAlert =
                newSeq > 0 &&
                        sequence > acknowledgedSeq &&
                        currentTime - lastAlert >= 3000L;

        // The alert time is recorded only when an alert fires, so silent updates don't move the
        // 3-second window forward.
        if (shouldAlert) {
            lastAlertByChat.put(
                    chatId,
                    currentTime
            );
        }

        // Max keeps the stored sequence from going backwards when an older message arrives late.
        lastSeqByChat.put(
                chatId,
                Math.max(sequence, acknowledgedSeq)
        );

        messagesByChat.put(
                chatId,
                message
        );

        // Lock state is refreshed right before building, so the notification matches it.
        boolean locked = false;

        if (AppLock.prefs != null) {
            AppLock.lockIfTimedOut();
            locked = AppLock.locked;
        }

        // A locked app hides message texts whatever the preview setting says.
        boolean preview =
                soundManager.prefs.getBoolean("preview", true)
                        && !locked;

        android.app.Notification notification =
                buildChatNotification(
                        context,
                        user,
                        device,
                        chatId,
                        message,
                        preview,
                        locked,
                        shouldAlert
                );

        // Reads the stored session again just before posting, so nothing is posted if it no longer
        // matches this user and device.
        requireSession(context, user, device);

        // The summary is refreshed only after a successful post. A SecurityException from posting
        // is swallowed and leaves both unchanged.
        try {
            settings.notify(
                    "chat:" + chatId,
                    2000,
                    notification
            );
            updateSummaryNotification(context);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Plays the in-app sound and vibration. A single 1500 ms throttle covers all chats, and the
     * timestamp is stored before the interruption-filter check, so a suppressed attempt still
     * starts a new window. Nothing happens unless the filter is ALL or UNKNOWN. Sound needs the
     * in_app_sound switch and normal ringer mode. Vibration needs the in_app_vibrate switch, a
     * chat other than the open one, a non-silent ringer and a vibration type other than OFF.
     */
    public static void playInAppAlert(
            Context context,
            SoundNotificationManager notificationManager,
            long chatId
    ) {
        long currentTime = SystemClock.elapsedRealtime();

        if (currentTime - lastSoundTime < 1500L) {
            return;
        }

        lastSoundTime = currentTime;

        NotificationManager notificationManagerService =
                context.getSystemService(NotificationManager.class);

        int interruptionFilter =
                notificationManagerService.getCurrentInterruptionFilter();

        if (interruptionFilter !=
                NotificationManager.INTERRUPTION_FILTER_ALL &&
                interruptionFilter !=
                        NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
            return;
        }

        AudioManager audioManager =
                context.getSystemService(AudioManager.class);

        if (notificationManager.prefs.getBoolean("in_app_sound", true) &&
                audioManager.getRingerMode() ==
                        AudioManager.RINGER_MODE_NORMAL) {

            Uri soundUri =
                    SoundNotificationManager.soundUri(notificationManager);

            if (soundUri != null) {

                // The previous ringtone is stopped first, so two in-app sounds never overlap.
                if (currentRingtone != null) {
                    currentRingtone.stop();
                }

                Object value;

                try {
                    Ringtone ringtone =
                            RingtoneManager.getRingtone(context, soundUri);

                    if (ringtone != null) {
                        ringtone.setAudioAttributes(
                                new AudioAttributes.Builder()
                                        .setUsage(
                                                AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT
                                        )
                                        .setContentType(
                                                AudioAttributes.CONTENT_TYPE_SONIFICATION
                                        )
                                        .build()
                        );

                        ringtone.play();
                    }

                    value = ringtone;

                } catch (Throwable error) {
                    value = new ErrorWrapper(error);
                }

                // currentRingtone becomes null when getRingtone returns null or when any step
                // throws, so a later stop() is never called on a failed ringtone.
                currentRingtone = null;

                if (!(value instanceof ErrorWrapper)) {
                    currentRingtone =
                            (Ringtone) value;
                }
            }
        }

        boolean shouldVibrate =
                notificationManager.prefs.getBoolean(
                        "in_app_vibrate",
                        true
                )
                        && activeChatId != chatId
                        && audioManager.getRingerMode() !=
                        AudioManager.RINGER_MODE_SILENT
                        && notificationManager.getVibrationType() !=
                        VibrationType.OFF;

        if (!shouldVibrate) {
            return;
        }

        // Vibration errors are ignored, so the alert never throws into postChatNotification.
        try {

            Vibrator vibrator =
                    context.getSystemService(Vibrator.class);

            if (vibrator == null) {
                return;
            }

            long[] pattern =
                    notificationManager.getVibrationType()
                            .pattern;

            // When the vibration type has no pattern, it vibrates at once for 160 ms. The -1
            // repeat index plays the waveform once.
            if (pattern == null) {
                pattern = new long[]{0, 160};
            }

            vibrator.vibrate(
                    VibrationEffect.createWaveform(
                            pattern,
                            -1
                    )
            );

        } catch (Throwable ignored) {
        }
    }


    /**
     * Returns a context whose resources use the language picked in the app's UI preferences. Only
     * "en", "fa" and "ps" are honoured; a missing or other value returns the original context, so
     * the system language applies. The configuration is copied first, so the given context's
     * configuration is not changed.
     */
    public static Context localizedContext(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        "normetix_flutter_ui",
                        Context.MODE_PRIVATE
                );

        String languageCode = preferences.getString("language", null);

        Set<String> supportedLanguages =
                ArraysKt.toSet(new String[]{"en", "fa", "ps"});

        String language = null;
        if (supportedLanguages.contains(languageCode)) {
            language = languageCode;
        }

        if (language == null) {
            return context;
        }

        Configuration configuration =
                new Configuration(context.getResources().getConfiguration());

        Locale locale = new Locale(Objects.requireNonNull(language));
        configuration.setLocale(locale);

        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext;
    }

    /**
     * Builds a messaging-style notification from a payload map without posting it. preview decides
     * whether message texts are shown or replaced by the "newMessage" placeholder. locked removes
     * the reply action, and enableSound false makes it silent. It reads lastAlertByChat but
     * changes no state. The payload needs a parsable "seq" and a numeric "count". The extras carry
     * what other methods read later: user, device, seq, alert time, summary line and a text-free
     * JSON copy.
     */
    public static android.app.Notification buildChatNotification(
            Context context,
            long user,
            long device,
            long chatId,
            Map<?, ?> message,
            boolean preview,
            boolean locked,
            boolean enableSound
    ) {
        Context localizedContext = localizedContext(context);

        SoundNotificationManager soundManager =
                new SoundNotificationManager(localizedContext);

        boolean group = Objects2.equal(message.get("group"), Boolean.TRUE);

        Object seqObject = message.get("seq");
        long seq = Long.parseLong(String.valueOf(seqObject));

        Object titleObject = message.get("title");
        String title = titleObject instanceof String ? (String) titleObject : null;
        // Titles are cut to 256 characters, message texts to 4096, sender names to 256 and the
        // summary line to 200.
        title = StringUtils.truncate(256, title == null ? "" : title);

        Object newMessageObject = message.get("newMessage");
        String newMessageText =
                newMessageObject instanceof String
                        ? (String) newMessageObject
                        : null;

        if (newMessageText == null) {
            newMessageText = "";
        }

        Object messagesObject = message.get("messages");
        List<?> messageList =
                messagesObject instanceof List
                        ? (List<?>) messagesObject
                        : null;

        if (messageList == null) {
            messageList = EmptyList.INSTANCE;
        }

        // keep only the six most recent messages
        int messageCount = messageList.size();
        List<?> recentMessages;

        // Keeps only the newest six messages. Example: with 9 messages the indexed branch copies
        // indices 3 to 8; a list without RandomAccess starts an iterator at the same offset
        // instead of walking from the start.
        if (6 >= messageCount) {
            recentMessages = CollectionsKt.toList(messageList);
        } else {
            ArrayList<Object> lastMessages = new ArrayList<>(6);

            if (messageList instanceof RandomAccess) {
                for (int index = messageCount - 6; index < messageCount; index++) {
                    lastMessages.add(messageList.get(index));
                }
            } else {
                Iterator<?> iterator = messageList.listIterator(messageCount - 6);
                while (iterator.hasNext()) {
                    lastMessages.add(iterator.next());
                }
            }

            recentMessages = lastMessages;
        }

        Object youObject = message.get("you");
        String youText = youObject instanceof String ? (String) youObject : null;
        youText = youText == null ? "" : youText;

        // The "me" sender needed by ChatStyle carries the localised "you" label from the payload.
        Person senderMe = new Person.Builder()
                .setName(youText)
                .setUri(null)
                .setIcon(null)
                .setKey(null)
                .setBot(false)
                .setImportant(false).build();

        NotificationCompat.MessagingStyle chatStyle = new NotificationCompat.MessagingStyle(senderMe);
        // Only group chats get the payload title as conversation title.
        chatStyle.setGroupConversation(group);

        if (group) {
            chatStyle.setConversationTitle(title);
        }

        for (Object messageObject : recentMessages) {
            Map<?, ?> messageData = (Map<?, ?>) messageObject;

            String text = newMessageText;

            if (preview) {
                Object textObject = messageData.get("text");
                String rawText = textObject instanceof String ? (String) textObject : null;
                if (rawText == null) {
                    rawText = "";
                }
                text = StringUtils.truncate(4096, rawText);
            }

            Object timeObject = messageData.get("time");
            // Any Number is accepted, so a time works whether it is the cached Long or an Integer
            // or Long parsed back from JSON; a missing time uses the current clock.
            Number timeNumber = timeObject instanceof Number ? (Number) timeObject : null;

            long time =
                    timeNumber != null
                            ? timeNumber.longValue()
                            : System.currentTimeMillis();

            Object senderObject = messageData.get("sender");
            String senderName =
                    senderObject instanceof String
                            ? (String) senderObject
                            : null;

            if (senderName == null) {
                senderName = "";
            }

            senderName = StringUtils.truncate(256, senderName);

            String senderIdText =
                    String.valueOf(messageData.get("senderId"));

            Person sender = new Person.Builder()
                .setName(senderName)
                .setUri(null)
                .setIcon(null)
            // The sender id string becomes the key. A missing id becomes the text "null", so all
            // such senders share one key.
                .setKey(senderIdText)
                .setBot(false)
                .setImportant(false).build();

            NotificationCompat.MessagingStyle.Message chatMessage = new NotificationCompat.MessagingStyle.Message(text, time, sender);

            List<NotificationCompat.MessagingStyle.Message> styleMessages = chatStyle.getMessages();
            styleMessages.add(chatMessage);

            if (styleMessages.size() > 25) {
                styleMessages.remove(0);
            }
        }

        // With preview on, the content text is the newest message's text unless that is blank;
        // otherwise it stays the placeholder.
        if (preview) {
            Object lastMessageObject =
                    recentMessages.isEmpty()
                            ? null
                            : recentMessages.get(recentMessages.size() - 1);

            Map<?, ?> lastMessage =
                    lastMessageObject instanceof Map
                            ? (Map<?, ?>) lastMessageObject
                            : null;

            Object lastTextObject =
                    lastMessage != null ? lastMessage.get("text") : null;

            String lastText =
                    lastTextObject instanceof String
                            ? (String) lastTextObject
                            : null;

            if (lastText == null) {
                lastText = "";
            }

            if (!StringUtils.isBlank(lastText)) {
                newMessageText = lastText;
            }
        }

        // Line stored in the extras for the summary's inbox list; for example, title "Team" and
        // text "hi" give "Team: hi".
        String accessibilityLine =
                StringUtils.truncate(200, title + ": " + newMessageText);

        // Group and direct chats post on separate channels from SoundNotificationManager.
        String channelId =
                group
                        ? soundManager.groupChannelId()
                        : soundManager.directChannelId();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId);

        builder.setSmallIcon(R.drawable.ic_stat_normetix);
        builder.setContentTitle(title);
        builder.setContentText(newMessageText);
        builder.setStyle(chatStyle);

        Object countObject = message.get("count");

        // count must be present and numeric, or this cast throws; values below 1 are raised to 1.
        int count = ((Number) countObject).intValue();

        builder.setNumber(count < 1 ? 1 : count);

        Object moreObject = message.get("more");

        String subText =
                moreObject instanceof String
                        ? (String) moreObject
                        : null;

        // A missing or empty "more" string gives no sub-text.
        builder.setSubText(
                        subText != null && subText.length() > 0
                                ? subText
                                : null
                );

        PendingIntent contentIntent =
                createContentIntent(context, user, device, chatId);

        builder.setContentIntent(contentIntent);

        PendingIntent deleteIntent =
                createDismissIntent(context, user, device, chatId);

        builder.setDeleteIntent(deleteIntent);
        // Auto-cancel removes the notification on tap. ONLY_ALERT_ONCE is cleared so that each
        // update built with enableSound can sound again.
        builder.setAutoCancel(true);
        builder.setSilent(!enableSound);
        builder.setOnlyAlertOnce(false);
        builder.setGroup("normetix_chats");
        builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setCategory(Notification.CATEGORY_MESSAGE);

        Object lastTimeMessageObject =
                recentMessages.isEmpty()
                        ? null
                        : recentMessages.get(recentMessages.size() - 1);

        Map<?, ?> lastTimeMessage =
                lastTimeMessageObject instanceof Map
                        ? (Map<?, ?>) lastTimeMessageObject
                        : null;

        Object messageTimeObject =
                lastTimeMessage != null ? lastTimeMessage.get("time") : null;

        Number messageTimeNumber =
                messageTimeObject instanceof Number
                        ? (Number) messageTimeObject
                        : null;

        // The timestamp is the newest message's time, or the current clock when there are no
        // messages.
        builder.setWhen(
                messageTimeNumber != null
                        ? messageTimeNumber.longValue()
                        : System.currentTimeMillis());

        builder.setShowWhen(true);

        boolean canReply =
                Objects2.equal(message.get("canReply"), Boolean.TRUE);

        ArrayList actions = builder.mActions;

        // The reply action needs canReply equal to TRUE and an unlocked app; handleIncomingMessage
        // payloads never get it.
        if (canReply && !locked) {
            Object replyLabelObject = message.get("reply");
            String replyLabel =
                    replyLabelObject instanceof String
                            ? (String) replyLabelObject
                            : null;
            replyLabel = replyLabel == null ? "" : replyLabel;

            PendingIntent replyIntent =
                    createActionIntent(context, "reply", user, device, chatId, seq);

            NotificationCompat.Action.Builder actionBuilder =
                    new NotificationCompat.Action.Builder(
                            R.drawable.ic_reply,
                            replyLabel,
                            replyIntent
                    );

            HashSet<Object> inputChoices = new HashSet<>();

            Bundle resultData = new Bundle();

            Object hintObject = message.get("replyHint");
            String hint =
                    hintObject instanceof String
                            ? (String) hintObject
                            : null;
            hint = hint == null ? "" : hint;

            String inputKey = "reply_text";

            RemoteInput remoteInput =
                    new RemoteInput.Builder(
                            inputKey)
                            .setLabel(hint)
                            .setChoices(null)
                            .setAllowFreeFormInput(true)
                            .addExtras(resultData)
                            .build();

            actionBuilder.addRemoteInput(remoteInput);

            // The semantic actions let the system treat these buttons as reply and mark-as-read.
            actionBuilder.setSemanticAction(
                    Notification.Action.SEMANTIC_ACTION_REPLY);

            actionBuilder.setShowsUserInterface(false);
            actionBuilder.setAllowGeneratedReplies(false);

            actions.add(actionBuilder.build());
        }

        Object readLabelObject = message.get("read");
        String readLabel =
                readLabelObject instanceof String
                        ? (String) readLabelObject
                        : null;
        readLabel = readLabel == null ? "" : readLabel;

        // Mark-as-read is always added, even while locked. Both actions carry seq, so the receiver
        // knows the newest message they cover.
        PendingIntent readIntent =
                createActionIntent(context, "read", user, device, chatId, seq);

        NotificationCompat.Action.Builder readBuilder =
                new NotificationCompat.Action.Builder(
                        R.drawable.ic_check,
                        readLabel,
                        readIntent
                );

        readBuilder.setSemanticAction(
                Notification.Action.SEMANTIC_ACTION_MARK_AS_READ);

        readBuilder.setShowsUserInterface(false);

        actions.add(readBuilder.build());

        Bundle extras = new Bundle();

        extras.putLong("normetix_user", user);
        extras.putLong("normetix_device", device);
        // postChatNotification reads seq and the alert time back to compute the acknowledged
        // sequence and the throttle after a restart; a chat with no alert record stores -3000.
        extras.putLong("normetix_seq", seq);

        Long lastAlert = lastAlertByChat.get(chatId);

        extras.putLong(
                "normetix_alert",
                lastAlert != null ? lastAlert : -3000L
        );

        extras.putString("normetix_line", accessibilityLine);

        // copy of the payload without message texts, used to rebuild the notification while locked
        Map<Object, Object> viewMap =
                new LinkedHashMap<>(
                        MapBuilder.mapCapacity(message.size())
                );

        // Copies every entry unchanged except "messages", whose maps lose their "text" key.
        // Sender, sender id and time remain, so refreshAllNotifications can rebuild the layout
        // while locked, with placeholders for the texts.
        for (Object entryObject : message.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObject;

            Object key = entry.getKey();
            Object value = entry.getValue();

            if (Objects2.equal(entry.getKey(), "messages")) {
                Object messageListObject = entry.getValue();

                List<?> messageViews =
                        messageListObject instanceof List
                                ? (List<?>) messageListObject
                                : null;

                if (messageViews == null) {
                    messageViews = EmptyList.INSTANCE;
                }

                int capacity =
                        CollectionsKt.collectionSizeOrDefault(messageViews, 10);

                ArrayList<Object> safeMessages =
                        new ArrayList<>(capacity);

                for (Object originalObject : messageViews) {
                    Map<?, ?> original =
                            (Map<?, ?>) originalObject;

                    Map<Object, Object> safeMessage =
                            new LinkedHashMap<>();

                    for (Object safeEntryObject : original.entrySet()) {
                        Map.Entry<?, ?> safeEntry =
                                (Map.Entry<?, ?>) safeEntryObject;

                        if (!Objects2.equal(safeEntry.getKey(), "text")) {
                            safeMessage.put(
                                    safeEntry.getKey(),
                                    safeEntry.getValue()
                            );
                        }
                    }

                    safeMessages.add(safeMessage);
                }

                value = safeMessages;
            }

            viewMap.put(key, value);
        }

        // org.json serialises the map; this needs values JSON can hold, which payloads built by
        // handleIncomingMessage meet.
        org.json.JSONObject viewJson =
                new org.json.JSONObject(viewMap);

        extras.putString("normetix_view", viewJson.toString());

        // The extras are merged into any the builder already holds rather than replacing them.
        builder.addExtras(extras);

        Notification notification = builder.build();
        return notification;
    }


    /**
     * Removes one chat notification and its cached payload, then rebuilds the summary. Sequence
     * and alert caches are kept, so a later delivery of an already seen sequence stays silent. On
     * API 35 and later, two DelayedChatRefresh tasks go to the main thread after 300 and 1500 ms.
     * They get the application context, which lives as long as the process rather than the caller.
     */
    public final synchronized void cancelChatNotification(
            Context context,
            long chatId
    ) {
        NotificationManager manager =
                context.getSystemService(NotificationManager.class);

        manager.cancel(
                "chat:" + chatId,
                2000
        );

        messagesByChat.remove(chatId);

        updateSummaryNotification(context);

        if (Build.VERSION.SDK_INT >= 35) {

            Context applicationContext =
                    context.getApplicationContext();

            long[] delays = {300L, 1500L};

            for (long delay : delays) {

                new Handler(Looper.getMainLooper()).postDelayed(
                        new DelayedChatRefresh(
                                applicationContext,
                                chatId
                        ),
                        delay
                );
            }
        }
    }
}
