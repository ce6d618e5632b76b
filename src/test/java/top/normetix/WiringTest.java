/*
 * Checks that the running MainActivity registers exactly the expected method and event channels
 * and that each method channel answers one method it knows. It then checks that app-lock changes
 * are sent to Dart and that destroying the activity drops its updater from AppUpdater.instances.
 * The second test ends by uninstalling the stands and starting a fresh app, so the inherited app
 * field again holds a live activity.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import unnamed.AppUpdater;

/** MainActivity's start creates every controller on the engine and registers each channel. */
@RunWith(RobolectricTestRunner.class)
public class WiringTest extends AppHarness {

    @Test
    public void everyChannelIsRegisteredAndAnswers() {
        // Each key is a method channel, and its value is one method that must not come back as not
        // implemented; the LinkedHashMap makes the calls go out in the listed order.
        Map<String, String> calls = new LinkedHashMap<>();
        calls.put("top.normetix/app_lock", "state");
        calls.put("top.normetix/notifications", "settings");
        calls.put("top.normetix/push", "status");
        calls.put("top.normetix/call", "media");
        calls.put("top.normetix/call_settings", "get");
        calls.put("top.normetix/playback", "status");
        calls.put("top.normetix/secure_store", "device");
        calls.put("top.normetix/media_source", "cacheRoot");
        calls.put("top.normetix/device_library", "access");
        calls.put("top.normetix/voice", "cancel");
        calls.put("top.normetix/location", "tileRead");
        calls.put("top.normetix/qr", "encode");
        calls.put("top.normetix/preferences", "load");
        calls.put("top.normetix/links", "takeLaunch");
        calls.put("top.normetix/chat_sound", "prepare");
        calls.put("top.normetix/sign_in", "available");
        calls.put("top.normetix/update", "prefs");
        calls.put("top.normetix/transfers", "stopRequested");
        TreeSet<String> expected = new TreeSet<>(calls.keySet());
        // These three event channels are registered but answer no method call, so they join the
        // expected set only here; any channel missing or extra in dart.channels() fails the
        // equality.
        expected.addAll(Arrays.asList("top.normetix/call_events", "top.normetix/playback_events", "top.normetix/update_events"));
        assertEquals(expected, dart.channels());
        for (Map.Entry<String, String> call : calls.entrySet()) {
            DartSide.Reply reply = dart.call(call.getKey(), call.getValue(), map());
            // The message carries the channel, method and reply, so a failure names the channel
            // that did not answer.
            assertTrue(call + " " + reply, reply.implemented);
        }
    }

    @Test
    public void lockChangesReachDartAndEngineCleanUpReleasesTheUpdater() throws Exception {
        // The passcode is set before locking; the test only checks that a "changed" call carrying
        // "locked":true reached Dart.
        dart.call("top.normetix/app_lock", "setPasscode", map("passcode", "1234"));
        dart.call("top.normetix/app_lock", "lock", null);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(line ->
                line.startsWith("call top.normetix/app_lock changed ") && line.contains("\"locked\":true")));
        AppUpdater updater = activity().updater;
        assertTrue(AppUpdater.instances.contains(updater));
        // Runs the lifecycle in the order the system does, so the updater is released on destroy.
        app.pause().stop().destroy();
        assertTrue(!AppUpdater.instances.contains(updater));
        console.Stands.uninstall();
        app = console.Console.startApp();
    }
}
