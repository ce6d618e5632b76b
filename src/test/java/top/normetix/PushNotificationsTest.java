/*
 * Robolectric tests that drive the push and notification paths end to end. A test seals a JSON
 * payload under the per-account key read from the push channel, hands it to the messaging service,
 * and idles the main looper. It then reads what the shadow notification manager holds. Broadcasts
 * to the action and dismiss receivers, and intents to the activity, stand in for the user, and the
 * recorded Dart calls show what reached Dart. Every test starts from signIn, which resets the
 * notifier's statics, saves session 12/34, fetches that account's key and reports the app as
 * backgrounded.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import console.DartSide;
import top.normetix.client.MainActivity;
import top.normetix.migration.FcmMessagingService;
import top.normetix.migration.NotificationActionReceiver;
import top.normetix.migration.NotificationDismissReceiver;
import unnamed.BaseActivity;
import unnamed.ChatNotifier;

/**
 * Encrypted pushes become chat notifications; reply, read, dismiss and tap act on them; the
 * notifications and push channels answer Dart. Notifications are read from the notification manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends AppHarness {

    /**
     * Method channel on which Dart configures, queries and clears chat notifications, and on which
     * the native side reports opens, reads and replies back to Dart.
     */
    private static final String NOTIFICATIONS = "top.normetix/notifications";
    /**
     * Method channel for the push key, the messaging token and its registration.
     */
    private static final String PUSH = "top.normetix/push";
    /**
     * Shadow of the notification manager, taken again in each setup, so every assertion sees only
     * what the current test posted.
     */
    private ShadowNotificationManager shown;
    /**
     * Raw bytes of the push key for user 12 on device 34; payloads sealed under it are the ones
     * the service accepts while that session is saved.
     */
    private byte[] key;

    @Before
    public void signIn() throws Exception {
        // The notifier keeps its caches in statics, which outlive a test in the sandbox.
        ChatNotifier.clearChatNotifications(context);
        // The static session is dropped as well, so nothing cached by an earlier test's sign-in
        // carries into this one.
        ChatNotifier.session = null;
        shown = shadowOf(context.getSystemService(NotificationManager.class));
        // The session must exist before the key is asked for, because the push channel refuses
        // calls for an account the session does not hold.
        saveSession(12, 34);
        // The channel returns the key as Base64 text; it is kept as bytes so tests can seal
        // payloads or alter it.
        key = Base64.decode((String) ok(PUSH, "key", account()), Base64.DEFAULT);
        // The Dart side says the app's screen is in the background, as when the phone shows pushes.
        ok(NOTIFICATIONS, "configure", account("foreground", false, "openChat", "0"));
    }

    /**
     * Builds the user and device arguments that every call on both channels carries, then overlays
     * any extra key/value pairs. Because putAll replaces existing keys, a repeated "user" or
     * "device" pair wins.
     */
    private Map<String, Object> account(Object... more) {
        Map<String, Object> args = map("user", "12", "device", "34");
        args.putAll(map(more));
        return args;
    }

    /**
     * Asserts the call was handled and answered without error, and returns its value; the reply's
     * text becomes the failure message so a refused call shows why.
     */
    private Object ok(String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.call(channel, method, arguments);
        assertTrue(reply.toString(), reply.implemented && !reply.isError());
        return reply.value;
    }

    /** Hands a data message to the messaging service as Play services would. */
    private void deliver(String e) {
        // The data bundle carries version "1" and the sealed payload under "e". A fresh service is
        // created for each delivery, and the looper is not idled, so anything the service posts to
        // the main thread is still pending on return.
        Bundle data = new Bundle();
        data.putString("v", "1");
        data.putString("e", e);
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private void push(String e) {
        // Idling runs the work the service queued on the main thread, so the notification is
        // posted before the caller asserts on it.
        deliver(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void message(long chat, long seq, String text) throws Exception {
        // The payload holds the chat under "c", the sequence under "s", the text under "t", "Ann"
        // under "f" and 77 under "u", and is sealed with the current key.
        push(sealPush(key, new JSONObject().put("c", chat).put("s", seq).put("t", text).put("f", "Ann").put("u", 77).toString()));
    }

    private Notification chat(long chat) {
        // Chat notifications are posted with tag "chat:<id>" and id 2000. The lookup returns null
        // when that chat has none showing.
        return shown.getNotification("chat:" + chat, 2000);
    }

    private void broadcast(Class<?> receiver, String uri, long seq, String typed) {
        // The receiver is named explicitly. The data URI carries the action and the account, and
        // the "seq" extra the message sequence.
        Intent intent = new Intent().setComponent(new ComponentName(context, receiver)).setData(Uri.parse(uri)).putExtra("seq", seq);
        if (typed != null) {
            Bundle results = new Bundle();
            // When text is given it is attached the way the system fills an inline reply, under
            // the "reply_text" input key.
            results.putCharSequence("reply_text", typed);
            RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply_text").build()}, intent, results);
        }
        context.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dartGot(String method, String chat) {
        // Matches a recorded call on the notifications channel with this method whose JSON
        // arguments give the chat as a string and user "12".
        return dart.received.stream().anyMatch(line -> line.startsWith("call " + NOTIFICATIONS + " " + method + " ")
                && line.contains("\"chat\":\"" + chat + "\"") && line.contains("\"user\":\"12\""));
    }

    @Test
    public void encryptedPushesPostChatNotificationsAndASummary() throws Exception {
        message(5, 100, "hello");
        // An empty text is sent to exercise the placeholder.
        message(6, 101, "");
        Notification first = chat(5);
        assertNotNull(first);
        assertEquals("hello", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(first.getChannelId(), first.getChannelId().startsWith("normetix_messages_v"));
        // Blank text shows the placeholder for its kind (none given: a new message).
        assertEquals("New message", chat(6).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The summary has no tag and id 2001, one above the chat notifications.
        assertNotNull(shown.getNotification(null, 2001));
        // Two chats plus the summary make three.
        assertEquals(3, shown.size());
        // Active chats come back as strings in chat order.
        assertEquals(List.of("5", "6"), ok(NOTIFICATIONS, "active", account()));
    }

    @Test
    public void pushesForAnotherKeyOrSessionOrWithABadTagPostNothing() throws Exception {
        byte[] other = key.clone();
        // Flipping the lowest bit of the first byte gives a key that differs in one bit, which
        // must not open anything.
        other[0] ^= 1;
        push(sealPush(other, "{\"c\":5,\"s\":1,\"t\":\"x\"}"));
        String good = sealPush(key, "{\"c\":5,\"s\":1,\"t\":\"x\"}");
        byte[] tampered = Base64.decode(good, Base64.DEFAULT);
        // Flipping the last byte of an otherwise valid payload must make authentication fail.
        tampered[tampered.length - 1] ^= 1;
        push(Base64.encodeToString(tampered, Base64.NO_WRAP));
        // A payload that opens but names chat 0 is refused too.
        push(sealPush(key, "{\"c\":0,\"s\":1,\"t\":\"no chat\"}"));
        assertEquals(0, shown.size());
        // The session now names another device, whose key this payload was not sealed with.
        saveSession(12, 35);
        push(good);
        assertEquals(0, shown.size());
        // Accepted, then the account changes before the main thread shows it: dropped, no crash.
        saveSession(12, 34);
        deliver(good);
        saveSession(12, 35);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
        // With the right session restored, the same payload posts, so each earlier drop came from
        // the key or session and not from the payload.
        saveSession(12, 34);
        push(good);
        assertNotNull(chat(5));
    }

    @Test
    public void aChatAlertsAtMostOnceInThreeSecondsAndOnlyForNewMessages() throws Exception {
        message(5, 100, "one");
        // The first message of a chat alerts on the child notification itself.
        assertEquals(Notification.GROUP_ALERT_CHILDREN, chat(5).getGroupAlertBehavior());
        // 2000 ms is inside the 3 s window that began with the first alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        message(5, 101, "two");
        // Inside the 3 s window the update is silent; other chats have their own window.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, chat(5).getGroupAlertBehavior());
        assertEquals("two", chat(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        message(6, 102, "other chat");
        assertEquals(Notification.GROUP_ALERT_CHILDREN, chat(6).getGroupAlertBehavior());
        // A silent update does not move the window: 3 s after the first alert the chat may sound
        // again, but only for a message newer than those it has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Sequence 100 is not newer than 101, already shown, so the update stays silent though the
        // window has passed.
        message(5, 100, "old again");
        assertEquals(Notification.GROUP_ALERT_SUMMARY, chat(5).getGroupAlertBehavior());
        // Sequence 103 is newer than any shown, so the chat alerts again.
        message(5, 103, "three");
        assertEquals(Notification.GROUP_ALERT_CHILDREN, chat(5).getGroupAlertBehavior());
    }

    @Test
    public void whileTheAppIsInFrontOnlyExistingNotificationsOfOtherChatsAreUpdated() throws Exception {
        message(5, 100, "one");
        // The app now reports itself in front with chat 5 open.
        ok(NOTIFICATIONS, "configure", account("foreground", true, "openChat", "5"));
        message(6, 101, "in front");
        // Chat 6 had no notification, so none is created while the app is in front.
        assertNull(chat(6));
        message(5, 102, "open chat");
        // Chat 5 had a notification, but as the open chat it is taken down rather than updated.
        assertNull(chat(5));
    }

    @Test
    public void replyAndReadReachDartAndTakeTheChatDown() throws Exception {
        message(5, 100, "hello");
        message(6, 101, "there");
        // The URI names the action, then the account 12/34 that signIn saved, then chat 5.
        broadcast(NotificationActionReceiver.class, "normetix-flutter-action://read/12/34/5", 100, null);
        assertTrue(dart.received.toString(), dartGot("read", "5"));
        assertNull(chat(5));
        // The surrounding spaces are trimmed before the text reaches Dart, and the sequence is
        // sent as the string "101".
        broadcast(NotificationActionReceiver.class, "normetix-flutter-action://reply/12/34/6", 101, "  on my way ");
        assertTrue(dart.received.stream().anyMatch(line -> line.contains(" reply ") && line.contains("\"text\":\"on my way\"")
                && line.contains("\"seq\":\"101\"")));
        assertNull(chat(6));
        // With both chats gone the summary is gone as well.
        assertEquals(0, shown.size());

        // An action for another account only takes the chat down; nothing reaches Dart.
        message(7, 102, "again");
        int before = dart.received.size();
        // Device 99 does not match the session's 34.
        broadcast(NotificationActionReceiver.class, "normetix-flutter-action://read/12/99/7", 102, null);
        assertNull(chat(7));
        assertEquals(before, dart.received.size());

        // A view that allows replies gets a reply action the system can fill, on Android 11 too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            // Dart supplies the whole view here, messages included, rather than the notifier
            // building it from a push.
            ok(NOTIFICATIONS, "present", account("view", map("chat", "8", "seq", "103", "newSeq", "103", "canReply", true,
                    "count", 1, "you", "You", "reply", "Reply", "messages", List.of(map("text", "hi", "sender", "Ann", "senderId", "77", "time", 1L)))));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        Notification.Action reply = Arrays.stream(chat(8).actions).filter(a -> a.getRemoteInputs() != null).findFirst().get();
        // The system can only write the typed text into the reply intent if the PendingIntent is
        // mutable.
        assertFalse(shadowOf(reply.actionIntent).isImmutable());
    }

    @Test
    public void dismissingAChatClearsItAndDismissingTheSummaryClearsAll() throws Exception {
        message(5, 100, "hello");
        message(6, 101, "there");
        message(7, 102, "more");
        // The dismiss URI names user, device and chat; chat 6 goes while chat 5 stays.
        broadcast(NotificationDismissReceiver.class, "normetix-flutter-dismiss://12/34/6", 0, null);
        assertNull(chat(6));
        assertNotNull(chat(5));
        // User 13 is not the signed-in account, so the two remaining chats and the summary all
        // stay.
        broadcast(NotificationDismissReceiver.class, "normetix-flutter-dismiss://13/34/0", 0, null);
        assertEquals(3, shown.size());
        // Chat 0 in the URI stands for the summary, and dismissing it for the signed-in account
        // clears every chat.
        broadcast(NotificationDismissReceiver.class, "normetix-flutter-dismiss://12/34/0", 0, null);
        assertEquals(0, shown.size());
    }

    @Test
    public void aTapOnAChatNotificationAsksDartToOpenIt() throws Exception {
        message(6, 101, "there");
        // The intent saved inside the notification's content PendingIntent is the one the system
        // would deliver on a tap.
        Intent tap = shadowOf(chat(6).contentIntent).getSavedIntent();
        // Delivering it to the running activity takes the new-intent path.
        app.newIntent(tap);
        assertTrue(dart.received.toString(), dartGot("open", "6"));
        // A tap meant for another account opens nothing.
        dart.received.clear();
        // The same tap naming device 35 does not match the session.
        app.newIntent(new Intent(tap).putExtra("notificationDevice", 35L));
        assertFalse(dart.received.toString(), dart.received.stream().anyMatch(line -> line.contains(" open ")));
        // A cold start from the tap answers Dart's launch call once.
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The new activity has its own engine, so the Dart side recorder is attached to it afresh.
        dart = new DartSide(BaseActivity.currentEngine.getDartExecutor());
        assertEquals("6", ok(NOTIFICATIONS, "launch", account()));
        // The pending chat is handed over on the first launch call and cleared, so the second gets
        // null.
        assertNull(ok(NOTIFICATIONS, "launch", account()));
    }

    @Test
    public void notificationSettingsAndControlAnswerDart() throws Exception {
        Map<?, ?> settings = (Map<?, ?>) ok(NOTIFICATIONS, "settings", account());
        // Defaults before any save: preview on, vibration "NORMETIX".
        assertEquals(true, settings.get("preview"));
        assertEquals("NORMETIX", settings.get("vibration"));
        ok(NOTIFICATIONS, "settingsSave", account("changes", map("preview", false, "vibration", "OFF")));
        settings = (Map<?, ?>) ok(NOTIFICATIONS, "settings", account());
        assertEquals(false, settings.get("preview"));
        assertEquals("OFF", settings.get("vibration"));

        // Without preview the text is hidden; a new vibration gives the chats a new channel.
        message(5, 100, "secret");
        assertEquals("New message", chat(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After the vibration change the channel id is the exact "normetix_messages_v2", not just
        // the prefix checked for the default settings.
        assertEquals("normetix_messages_v2", chat(5).getChannelId());
        message(6, 101, "more");
        assertEquals(List.of("5", "6"), ok(NOTIFICATIONS, "active", account()));
        // The chat may be given as a number here; 5 clears chat 5.
        ok(NOTIFICATIONS, "clear", account("chat", 5));
        assertEquals(List.of("6"), ok(NOTIFICATIONS, "active", account()));

        // "loud" is not a setting that can be saved, so the whole save fails.
        assertEquals("notification_failed", dart.call(NOTIFICATIONS, "settingsSave", account("changes", map("loud", true))).errorCode);
        // Device 35 does not match the saved session.
        assertEquals("notification_failed", dart.call(NOTIFICATIONS, "settings", map("user", "12", "device", "35")).errorCode);
    }

    @Test
    public void pushKeyTokenAndRegistrationAnswerDart() throws Exception {
        // The push key is 32 bytes.
        assertEquals(32, key.length);
        // Asking again returns the same key, encoded without line breaks.
        assertEquals(Base64.encodeToString(key, Base64.NO_WRAP), ok(PUSH, "key", account()));
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("tok-1");
        ok(PUSH, "registered", account("token", "tok-1"));
        // Registration is stored as the device, a colon, then the token.
        assertEquals("34:tok-1", context.getSharedPreferences("normetix_push", 0).getString("registered", null));
        Map<?, ?> status = (Map<?, ?>) ok(PUSH, "status", account());
        assertEquals("tok-1", status.get("token"));
        // This device has no Play services, so pushes cannot arrive and nothing counts as registered.
        assertEquals(false, status.get("available"));
        assertEquals(false, status.get("registered"));
        // The status of another device is refused.
        assertEquals("push_failed", dart.call(PUSH, "status", map("user", "12", "device", "35")).errorCode);
        // Confirming a registration without a token fails.
        assertEquals("push_failed", dart.call(PUSH, "registered", account()).errorCode);
    }
}
