/*
 * The console that plays the Dart side (the Flutter UI is not here). It starts the app under
 * Robolectric, as a phone would (the Application, then MainActivity with its engine), and reads
 * standard input, one line each:
 *   <channel> <method> [JSON arguments]      a method call; prints ok <value>, error <code> <message>
 *                                             or not implemented
 *   listen <channel> [JSON arguments]        listens to an event channel; its events are printed
 *   channels                                  lists the channels that have a handler
 *   intent <target> <action> <data|-> [JSON extras]
 *                                             delivers an intent: target "activity" (MainActivity's
 *                                             onNewIntent) or a receiver or service class of
 *                                             top.normetix.migration
 *   push <JSON data>                          hands a data message to FcmMessagingService
 *   result <requestCode> ok|cancel <data uri|-> [JSON extras]
 *                                             delivers an activity result to MainActivity
 *   permission <requestCode> grant|deny <permission>...
 *                                             grants or denies, then delivers the permission result
 *   session <JSON>                            saves a signed-in session the way the app stores it
 *                                             ({"userId":"12","deviceId":"34","active":true,
 *                                             "autoApproveAtUnix":"0","token":"t","emailAvailable":false})
 *   wait <milliseconds>                       lets the app run
 * Every call and event that the Java side sends to Dart is printed as "call ..." or "event ...".
 * Byte arrays travel as {"$bytes":"<base64>"}. Extras: strings, numbers and booleans become
 * extras of that type; "clip": [uris] becomes the intent's ClipData.
 */
package console;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BaseActivity;

import static org.robolectric.Shadows.shadowOf;

public final class Console {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> {
            System.out.println("console failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the app as a phone would: the Application first, then MainActivity and its engine. */
    public static ActivityController<? extends Activity> startApp() throws ClassNotFoundException {
        Stands.install();
        Class<? extends Activity> main = Class.forName("top.normetix.client.MainActivity").asSubclass(Activity.class);
        return Robolectric.buildActivity(main).setup();
    }

    /** Saves a session as the app does: encrypted under the session key, in the normetix_session prefs. */
    public static void saveSession(Context context, Map<?, ?> session) throws Exception {
        Object storage = Class.forName("unnamed.EncryptedStorage").getConstructor(Context.class).newInstance(context);
        Object saver = Class.forName("unnamed.MultiPurposeHelper").getConstructor(Object.class, Object.class, int.class)
                .newInstance(storage, context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE), 0);
        saver.getClass().getMethod("saveEncryptedSession", Map.class).invoke(saver, session);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {

        @Test
        public void run() throws Exception {
            ActivityController<? extends Activity> app = startApp();
            Application application = RuntimeEnvironment.getApplication();
            DartSide dart = new DartSide(BaseActivity.currentEngine.getDartExecutor());
            dart.printer = System.out::println;
            System.out.println("started " + application.getClass().getName() + " and " + app.get().getClass().getName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    run(line, app, dart);
                } catch (Exception e) {
                    System.out.println("console: " + e);
                }
                DartSide.settle(50);
            }
            app.pause().stop().destroy();
            Stands.uninstall();
        }

        private static void run(String line, ActivityController<? extends Activity> app, DartSide dart) throws Exception {
            String[] parts = line.split("\\s+", 3);
            String rest = parts.length > 2 ? parts[2] : null;
            switch (parts[0]) {
                case "channels":
                    dart.channels().forEach(System.out::println);
                    return;
                case "wait":
                    long until = System.currentTimeMillis() + Long.parseLong(parts[1]);
                    while (System.currentTimeMillis() < until) {
                        DartSide.settle(20);
                    }
                    return;
                case "listen":
                    System.out.println(dart.listen(parts[1], Json.read(rest)));
                    return;
                case "session":
                    saveSession(RuntimeEnvironment.getApplication(), (Map<?, ?>) Json.read(line.substring(7)));
                    System.out.println("ok");
                    return;
                case "push":
                    push(line.substring(4).trim());
                    return;
                case "intent": {
                    String[] words = line.split("\\s+", 5);
                    intent(app, words[1], words[2], words[3], words.length > 4 ? words[4] : null);
                    return;
                }
                case "result": {
                    String[] words = line.split("\\s+", 5);
                    Intent data = words.length > 3 ? intent(null, words[3], words.length > 4 ? words[4] : null) : null;
                    java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(app.get(), Integer.parseInt(words[1]),
                            words[2].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    return;
                }
                case "permission": {
                    String[] words = line.split("\\s+");
                    String[] permissions = java.util.Arrays.copyOfRange(words, 3, words.length);
                    int[] results = new int[permissions.length];
                    boolean grant = words[2].equals("grant");
                    java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if (grant) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                    } else {
                        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
                    }
                    app.get().onRequestPermissionsResult(Integer.parseInt(words[1]), permissions, results);
                    return;
                }
                default:
                    if (parts.length < 2) {
                        System.out.println("console: expected <channel> <method> [JSON]");
                        return;
                    }
                    System.out.println(dart.call(parts[0], parts[1], Json.read(rest)));
            }
        }

        private static Intent intent(String action, String data, String extras) {
            Intent intent = new Intent(action);
            if (data != null && !data.equals("-")) {
                intent.setData(Uri.parse(data));
            }
            Object parsed = Json.read(extras);
            if (parsed instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) parsed).entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    Object value = entry.getValue();
                    if (key.equals("clip") && value instanceof List) {
                        ClipData clip = null;
                        for (Object uri : (List<?>) value) {
                            ClipData.Item item = new ClipData.Item(Uri.parse(String.valueOf(uri)));
                            if (clip == null) {
                                clip = new ClipData("picked", new String[]{"*/*"}, item);
                            } else {
                                clip.addItem(item);
                            }
                        }
                        intent.setClipData(clip);
                    } else if (value instanceof Integer) {
                        intent.putExtra(key, (Integer) value);
                    } else if (value instanceof Long) {
                        intent.putExtra(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        intent.putExtra(key, (Boolean) value);
                    } else if (value instanceof Double) {
                        intent.putExtra(key, (Double) value);
                    } else if (value != null) {
                        intent.putExtra(key, String.valueOf(value));
                    }
                }
            }
            return intent;
        }

        private static void intent(ActivityController<? extends Activity> app, String target, String action, String data, String extras) throws Exception {
            Intent intent = intent(action, data, extras);
            if (target.equals("activity")) {
                app.newIntent(intent);
                return;
            }
            Class<?> component = Class.forName("top.normetix.migration." + target);
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), component));
            if (BroadcastReceiver.class.isAssignableFrom(component)) {
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            } else if (Service.class.isAssignableFrom(component)) {
                Robolectric.buildService(component.asSubclass(Service.class), intent).create().startCommand(0, 1);
            } else {
                System.out.println("console: " + target + " is neither a receiver nor a service");
            }
        }

        private static void push(String json) throws Exception {
            Bundle bundle = new Bundle();
            Object parsed = Json.read(json);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parsed).entrySet()) {
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            Class<? extends Service> fcm = Class.forName("top.normetix.migration.FcmMessagingService").asSubclass(Service.class);
            Service service = Robolectric.buildService(fcm).create().get();
            fcm.getMethod("onMessageReceived", RemoteMessage.class).invoke(service, new RemoteMessage(bundle));
        }
    }
}
