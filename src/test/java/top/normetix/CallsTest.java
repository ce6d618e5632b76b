/*
 * Exercises the call features of a running app: the top.normetix/call channel for permissions,
 * ringing, audio routing, peers, cameras and stats, the call_events stream, the ongoing-call
 * notification, encrypted call pushes, call action intents, and ring settings over call_settings.
 * The call helper fails on any error reply, sawEvent searches everything the Dart side has
 * received, connectedPeer builds a peer holding both descriptions and a candidate, and push seals
 * a payload and hands it to the messaging service. Tests that end the activity build a new one
 * before finishing, so the harness's teardown still has one to stop.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import console.HostDocuments;
import console.HostMedia;
import console.Stands;
import top.normetix.client.MainActivity;
import top.normetix.migration.CallActionReceiver;
import top.normetix.migration.CallService;
import top.normetix.migration.FcmMessagingService;
import unnamed.BaseActivity;
import unnamed.CallStateHolder;

/** Calls through top.normetix/call, call_events and call_settings, the call service, push and actions. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppHarness {

    private static final String CALL = "top.normetix/call";
    /**
     * A call key for intents and pushes; it equals the ring push id used below with its hyphens
     * removed, which the incoming-call test expects as the active key.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    /**
     * Fails with the method name and reply when the method is missing or answers with an error,
     * else returns the reply value.
     */
    private Object call(String method, Object arguments) {
        DartSide.Reply reply = dart.call(CALL, method, arguments);
        assertTrue(method + ": " + reply, reply.implemented && !reply.isError());
        return reply.value;
    }

    private boolean sawEvent(String part) {
        DartSide.settle(50);
        // Matches any event line ever received on call_events, not only new ones, so it proves an
        // event arrived at some point after listening began.
        return dart.received.stream().anyMatch(line -> line.startsWith("event top.normetix/call_events") && line.contains(part));
    }

    private Notification callNotification() {
        for (android.service.notification.StatusBarNotification posted : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // The notification posted under id 4400 counts as the call notification; null means
            // none is shown.
            if (posted.getId() == 4400) {
                return posted.getNotification();
            }
        }
        return null;
    }

    /** The user answers the system's permission prompt; its delivery ends the activity's request. */
    private void answerPrompt(int requestCode, String permission, boolean grant) {
        if (grant) {
            shadowOf(context).grantPermissions(permission);
        }
        // Activity rejects a new permission request while this field marks one as pending, and no
        // real prompt ever answers here, so it is cleared before the answer is delivered; 0 and -1
        // are PackageManager's granted and denied codes.
        org.robolectric.util.ReflectionHelpers.setField(activity(), "mHasCurrentPermissionsRequest", false);
        activity().onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{grant ? 0 : -1});
        DartSide.settle(300);
    }

    /** Creates an offerer peer whose offer the other side answered, with its candidate: connected. */
    private String connectedPeer() {
        String certificate = (String) ((Map<?, ?>) call("certificate", null)).get("handle");
        // Every peer shares one certificate handle and a STUN server on the loopback address; the
        // same map is reused, with offerer flipped before each create.
        Map<String, Object> servers = map("certificate", certificate, "servers", List.of(map("urls", List.of("stun:127.0.0.1:3478"))));
        // The other side is played by an answerer peer of this app (one peer lives at a time).
        servers.put("offerer", true);
        String first = (String) call("peerCreate", servers);
        String offer = (String) call("peerOffer", map("peer", first));
        servers.put("offerer", false);
        String answerer = (String) call("peerCreate", servers);
        call("peerRemote", map("peer", answerer, "offer", true, "sdp", offer));
        String answer = (String) call("peerAnswer", map("peer", answerer));
        servers.put("offerer", true);
        String peer = (String) call("peerCreate", servers);
        // The final offerer sets its own fresh offer as local and has no remote yet, then takes
        // the answer made for the first offerer's offer, plus one host UDP candidate on 127.0.0.1.
        call("peerLocal", map("peer", peer, "offer", true, "sdp", call("peerOffer", map("peer", peer))));
        assertEquals(false, call("peerHasRemote", map("peer", peer)));
        call("peerRemote", map("peer", peer, "offer", false, "sdp", answer));
        call("peerCandidate", map("peer", peer, "mid", "0", "index", 0, "candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
        DartSide.settle(200);
        return peer;
    }

    @Test
    public void microphoneAndCameraPromptsAnswerWithTheUsersChoice() {
        assertEquals(true, call("media", null));
        assertEquals(true, call("video", null));
        // Media and video report true, but the microphone permission is not granted yet.
        assertEquals(false, call("microphone", null));
        AtomicReference<DartSide.Reply> reply = new AtomicReference<>();
        dart.send(CALL, "requestMicrophone", null, reply::set);
        DartSide.settle(50);
        // No reply arrives until the prompt is answered; denying it answers false.
        assertNull(reply.get());
        answerPrompt(22897, Manifest.permission.RECORD_AUDIO, false);
        assertEquals(false, reply.get().value);

        // previewStart with request set prompts for the camera; granting it gives a numeric reply.
        dart.send(CALL, "previewStart", map("request", true), reply::set);
        DartSide.settle(50);
        answerPrompt(22898, Manifest.permission.CAMERA, true);
        assertTrue(String.valueOf(reply.get()), reply.get().value instanceof Number);
    }

    @Test
    public void ringStartRingsAndVibratesUntilRingStop() {
        call("ringStart", null);
        // Ringing plays the ringtone and vibrates; ringStop sets the player to null and stops the
        // vibration.
        assertTrue(activity().callHandler.ringer.ringtonePlayer.isPlaying());
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
        call("ringStop", null);
        assertNull(activity().callHandler.ringer.ringtonePlayer);
        assertTrue(!shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void audioRoutingTakesCommunicationModeAndGivesItBack() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        call("audioStart", null);
        // audioStart switches to communication mode; speaker replies with the state it was asked
        // for, and audioStop restores the normal mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(true, call("speaker", map("on", true)));
        assertEquals(false, call("speaker", map("on", false)));
        call("tone", map("kind", "busy"));
        call("keepScreenOn", map("on", true));
        call("audioStop", null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void peersExchangeOfferAnswerAndCandidatesUntilStable() {
        dart.listen("top.normetix/call_events", null);
        Map<?, ?> certificate = (Map<?, ?>) call("certificate", null);
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : (byte[]) certificate.get("fingerprint")) {
            // Uppercase hex bytes joined by colons (bytes 0x0a and 0xff give 0A:FF), the form the
            // offer's a=fingerprint:sha-256 line must carry.
            fingerprint.append(fingerprint.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        String peer = (String) call("peerCreate", map("certificate", certificate.get("handle"), "servers", List.of(), "offerer", true));
        assertTrue(((String) call("peerOffer", map("peer", peer))).contains("a=fingerprint:sha-256 " + fingerprint));

        peer = connectedPeer();
        assertEquals(true, call("peerHasRemote", map("peer", peer)));
        assertEquals(true, call("peerStable", map("peer", peer)));
        assertTrue(sawEvent("\"state\":\"connected\""));
        call("peerMute", map("peer", peer, "muted", true));
        call("peerRestartIce", map("peer", peer));
        call("peerClose", map("peer", peer));
        // After peerClose, asking peerStable about the same peer gives an error.
        assertTrue(dart.call(CALL, "peerStable", map("peer", peer)).isError());
    }

    @Test
    public void previewAndPeerCameraGiveTexturesAndTheCameraIsLostOnStop() {
        dart.listen("top.normetix/call_events", null);
        // Granting the camera first lets previewStart reply with a number without a prompt.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(call("previewStart", map("request", true)) instanceof Number);
        assertTrue(sawEvent("\"type\":\"localSize\""));
        assertEquals(true, call("previewSwitch", null));
        String certificate = (String) ((Map<?, ?>) call("certificate", null)).get("handle");
        String peer = (String) call("peerCreate", map("certificate", certificate, "servers", List.of(), "offerer", true, "video", true));
        assertEquals(true, call("peerCameraStart", map("peer", peer)));
        // A video peer with its camera on lists two textures.
        assertEquals(2, ((List<?>) call("peerTextures", map("peer", peer))).size());
        call("peerVideoSending", map("peer", peer, "sending", false));
        assertEquals(true, call("peerCameraSwitch", null));
        // Stopping the activity must report cameraLost; it is then resumed again so the teardown
        // can pause, stop and destroy it.
        app.pause().stop();
        assertTrue(sawEvent("\"type\":\"cameraLost\""));
        app.restart().start().resume();
    }

    @Test
    public void peerStatsAndLinkSampleDescribeTheConnection() {
        String peer = connectedPeer();
        List<?> stats = (List<?>) call("peerStats", map("peer", peer));
        // Six stat entries, the last starting with net host/udp, matching the host UDP candidate
        // that connectedPeer adds.
        assertEquals(6, stats.size());
        assertTrue(String.valueOf(stats), String.valueOf(stats.get(5)).startsWith("net host/udp"));
        assertEquals(20, ((Map<?, ?>) call("peerLinkSample", map("peer", peer))).get("rttMs"));
    }

    @Test
    public void surfaceKeepsTheOngoingCallNotificationWhileACallIsShown() throws Exception {
        // Surfacing an active call with peer Ann and running the services posts a notification
        // titled Ann; an empty surface clears CallService.callData, and once the services run
        // again the notification is gone.
        call("surface", map("call", map("key", KEY, "peerName", "Ann", "phase", "active", "outgoing", false, "connectedAtMs", 0)));
        Stands.runServices();
        assertEquals("Ann", callNotification().extras.getString(Notification.EXTRA_TITLE));
        call("surface", map());
        assertNull(CallService.callData);
        Stands.runServices();
        assertNull(callNotification());
    }

    private void push(byte[] key, String json) throws Exception {
        Bundle data = new Bundle();
        // A push carries version 1 in v and the sealed payload in e; a freshly built messaging
        // service receives it directly.
        data.putString("v", "1");
        data.putString("e", sealPush(key, json));
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        DartSide.settle(50);
    }

    @Test
    public void anIncomingCallPushRingsWithNoManagerAndCallEndStopsIt() throws Exception {
        // Ends any leftover call, saves a session for user 12 on device 34, and fetches that
        // pair's push key, Base64-decoded to the AES key that sealPush uses.
        CallStateHolder.endCall(context);
        saveSession(12, 34);
        byte[] key = Base64.getDecoder().decode((String) dart.call("top.normetix/push", "key", map("user", "12", "device", "34")).value);
        dart.listen("top.normetix/call_events", null);
        String ring = "{\"x\":\"call\",\"id\":\"01234567-89ab-cdef-0123-456789abcdef\",\"f\":\"Ann\",\"n\":\"ann\",\"t\":" + System.currentTimeMillis() + "}";
        push(key, ring);
        // While the app's screen runs, its manager gets the push as an event instead.
        assertTrue(sawEvent("\"type\":\"push\""));
        assertNull(callNotification());
        // With the activity destroyed, the same push rings instead: it sets the active key, posts
        // a notification titled Ann and plays the ringtone.
        app.pause().stop().destroy();
        push(key, ring);
        assertEquals(KEY, CallStateHolder.activeKey);
        assertEquals("Ann", callNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(CallStateHolder.ringer.ringtonePlayer.isPlaying());
        // call_end for the key clears the active key and the notification.
        push(key, "{\"x\":\"call_end\",\"id\":\"" + KEY + "\"}");
        assertNull(CallStateHolder.activeKey);
        assertNull(callNotification());
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void callActionsReachDartAsActionEventsAndAnAnswerStartsTheApp() {
        dart.listen("top.normetix/call_events", null);
        Intent hangup = new Intent("top.normetix.migration.CALL_HANGUP").putExtra("key", KEY)
                .setComponent(new ComponentName(context, CallActionReceiver.class));
        // The hangup broadcast is addressed to CallActionReceiver by component and reaches Dart as
        // a hangup action event; a CALL_SHOW intent to the running activity does the same for
        // show.
        context.sendBroadcast(hangup);
        assertTrue(sawEvent("\"action\":\"hangup\""));
        app.newIntent(new Intent("top.normetix.migration.CALL_SHOW").putExtra("callKey", KEY));
        assertTrue(sawEvent("\"action\":\"show\""));

        app.pause().stop().destroy();
        // An activity started by CALL_ANSWER runs a new engine, so a new DartSide is attached;
        // launch gives the answer action with the key once, then null.
        app = Robolectric.buildActivity(MainActivity.class,
                new Intent("top.normetix.migration.CALL_ANSWER").putExtra("callKey", KEY)).setup();
        dart = new DartSide(BaseActivity.currentEngine.getDartExecutor());
        assertEquals(map("action", "answer", "key", KEY), call("launch", null));
        assertNull(call("launch", null));
    }

    @Test
    public void ringSettingsRoundTripRefuseABadVibrationAndTakeAnUpload() throws Exception {
        String settings = "top.normetix/call_settings";
        // set replies with the saved settings; LONG is taken as vibration, while LOUD fails with
        // call_settings_failed and ring stays false, so a refused set changes nothing.
        Map<?, ?> saved = (Map<?, ?>) dart.call(settings, "set", map("ring", false, "vibration", "LONG")).value;
        assertEquals(false, saved.get("ring"));
        assertEquals("LONG", ((Map<?, ?>) dart.call(settings, "get", null).value).get("vibration"));
        assertEquals("call_settings_failed", dart.call(settings, "set", map("ring", true, "vibration", "LOUD")).errorCode);
        assertEquals(false, ((Map<?, ?>) dart.call(settings, "get", null).value).get("ring"));
        // A media uri that was never listed is refused with ringtone_failed.
        assertEquals("ringtone_failed", dart.call(settings, "setRingtone", map("uri", "content://media/internal/audio/media/9")).errorCode);

        File tone = File.createTempFile("bell", ".ogg");
        Files.write(tone.toPath(), new byte[3000]);
        AtomicReference<DartSide.Reply> reply = new AtomicReference<>();
        dart.send(settings, "upload", null, reply::set);
        DartSide.settle(50);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(22899, picker.requestCode);
        // upload opens a picker with request code 22899; answering with -1, Activity.RESULT_OK,
        // and the temp file's uri lets the upload go on.
        shadowOf(activity()).receiveResult(picker.intent, -1, new Intent().setData(HostDocuments.uriOf(tone)));
        // The upload replies later, so the test settles up to 50 times until a reply arrives; the
        // stored title keeps the file's extension.
        for (int i = 0; i < 50 && reply.get() == null; i++) {
            DartSide.settle(20);
        }
        assertEquals(tone.getName(), ((Map<?, ?>) reply.get().value).get("ringtoneTitle"));
        tone.delete();
    }

    @Test
    public void phoneRingtonesAreListedByTitleAndOnlyAListedOneIsChosen() throws Exception {
        String settings = "top.normetix/call_settings";
        File ringtones = Files.createDirectories(Files.createTempDirectory("phone").resolve("Ringtones")).toFile();
        // The third name climbs out of Ringtones, so tune.mp3 lands in its parent folder; all
        // three files are then registered as media.
        for (String name : new String[]{"Chime.ogg", "bell.ogg", "../tune.mp3"}) {
            Files.write(new File(ringtones, name).toPath(), new byte[2000]);
        }
        HostMedia.add(new File(ringtones, "Chime.ogg"), 1000L);
        HostMedia.add(new File(ringtones, "bell.ogg"), 1000L);
        String tune = HostMedia.add(new File(ringtones.getParentFile(), "tune.mp3"), 1000L).toString();
        List<?> listed = (List<?>) dart.call(settings, "phoneRingtones", null).value;
        // Only the two files inside Ringtones are listed, titled without their extension; bell
        // comes before Chime, which plain String order would reverse because C sorts before b.
        assertEquals(2, listed.size());
        assertEquals("bell", ((Map<?, ?>) listed.get(0)).get("title"));
        assertEquals("Chime", ((Map<?, ?>) listed.get(1)).get("title"));

        Object bell = ((Map<?, ?>) listed.get(0)).get("uri");
        // The tune outside Ringtones is refused, while the listed bell is taken and saved with its
        // uri and title.
        assertEquals("ringtone_failed", dart.call(settings, "setRingtone", map("uri", tune, "title", "tune")).errorCode);
        assertFalse(dart.call(settings, "setRingtone", map("uri", bell, "title", "bell")).isError());
        Map<?, ?> saved = (Map<?, ?>) dart.call(settings, "get", null).value;
        assertEquals(bell, saved.get("ringtone"));
        assertEquals("bell", saved.get("ringtoneTitle"));
    }
}
