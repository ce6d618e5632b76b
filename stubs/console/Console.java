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
 *   token <text>                              hands a new push token to FcmMessagingService
 *   result <requestCode> ok|cancel <data uri|-> [JSON extras]
 *                                             delivers an activity result to MainActivity
 *   permission <requestCode> grant|deny <permission>...
 *                                             grants or denies, then delivers the permission result
 *   session <JSON>                            saves a signed-in session the way the app stores it
 *                                             ({"userId":"12","deviceId":"34","active":true,
 *                                             "autoApproveAtUnix":"0","token":"t","emailAvailable":false})
 *   wait <milliseconds>                       lets the app run
 *   quit                                      stops the app and the console (so does the end of input)
 *   answer <channel> <method> <JSON>          what Dart answers from now on to that call from Java
 *   work <tag>                                prints WorkManager's work with that tag: id, state, attempts
 *   later <channel> <method> [JSON arguments] sends a call without waiting for its reply (a pick, a
 *                                             photo, a recording); the reply is printed when it
 *                                             comes: reply <channel> <method> ok|error ...
 *   started                                   prints the next activity the app started for a result
 *                                             (as the system saw it): request code, action, type and
 *                                             the output uri a camera app is asked to write, or the data uri
 *   write <content uri> <host file>           writes a file of this machine into a content uri, as
 *                                             the camera app writes its photo to the output uri
 *   decoder <uri> <JSON>                      sets what the device's media decoder reads from uri
 *                                             (MediaMetadataRetriever): duration, width, height,
 *                                             rotation, title, artist, and a frame of that size
 *   serve <folder> https|http [chunkDelayMs]  serves a folder on 127.0.0.1 (FileServer; HTTPS is trusted
 *                                             as the device would trust it) and prints its base URL
 *   archive <file in cache/updates> <package> <versionCode> app|other
 *                                             what the system reads from that downloaded APK: its
 *                                             package, version and signer (Stands.packageArchive)
 *   location <provider> <lat> <lng> [accuracy]
 *                                             the device's location provider (network or gps) reports
 *                                             a fix, as a phone does to the listeners waiting for one
 *   file files|cache <path> <host file>       copies a file of this machine into the app's files or cache
 *                                             folder at path (as the app would have stored it) and prints it
 *   query <content uri>                       queries a content provider as another app would and prints
 *                                             each row as column=value pairs
 *   media <host file> [date seconds]          puts a file of this machine into the device's media library
 *                                             (HostMedia), as the system lists it (a file in a folder
 *                                             named Ringtones is a ringtone), and prints its uri
 *   finish                                    MainActivity ends (the user left the app; the process stays)
 *   start <action> <data|-> [JSON extras]     the system starts MainActivity anew with that intent (a
 *                                             notification's action); the Dart side attaches to its engine
 *   services                                  runs the services the app started or stopped since, as
 *                                             the system would, and prints what it did
 *   notifications                             prints the posted notifications: id, tag, channel, title, text,
 *                                             action titles
 * Every call and event that the Java side sends to Dart is printed as "call ..." or "event ...".
 * Byte arrays travel as {"$bytes":"<base64>"}. Extras: strings, numbers and booleans become
 * extras of that type ({"$long": n} a long extra); "clip": [uris] becomes the intent's ClipData;
 * "remoteInput": {key: text} adds what the user typed into a notification's reply field.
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
                if (line.equals("quit")) {
                    break;
                }
                try {
                    run(line, app, dart);
                } catch (Exception e) {
                    System.out.println("console: " + e);
                }
                if (restarted != null) {
                    app = restarted;
                    restarted = null;
                    dart = new DartSide(BaseActivity.currentEngine.getDartExecutor());
                    dart.printer = System.out::println;
                }
                DartSide.settle(50);
            }
            if (!app.get().isDestroyed()) {
                app.pause().stop().destroy();
            }
            Stands.uninstall();
        }

        /** The MainActivity that a "start" line built; the session goes on with it. */
        private static ActivityController<? extends Activity> restarted;

        private static void run(String line, ActivityController<? extends Activity> app, DartSide dart) throws Exception {
            String[] parts = line.split("\\s+", 3);
            String rest = parts.length > 2 ? parts[2] : null;
            switch (parts[0]) {
                case "finish":
                    app.pause().stop().destroy();
                    System.out.println("finished " + app.get().getClass().getName());
                    return;
                case "start": {
                    String[] words = line.split("\\s+", 4);
                    restarted = Robolectric.buildActivity(app.get().getClass(), intent(words[1], words[2], words.length > 3 ? words[3] : null)).setup();
                    System.out.println("started " + restarted.get().getClass().getName());
                    return;
                }
                case "channels":
                    dart.channels().forEach(System.out::println);
                    return;
                case "wait":
                    long until = System.currentTimeMillis() + Long.parseLong(parts[1]);
                    while (System.currentTimeMillis() < until) {
                        DartSide.settle(20);
                    }
                    return;
                case "later": {
                    String[] words = line.split("\\s+", 4);
                    dart.send(words[1], words[2], Json.read(words.length > 3 ? words[3] : null),
                            reply -> System.out.println("reply " + words[1] + " " + words[2] + " " + reply));
                    return;
                }
                case "started": {
                    org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app.get()).getNextStartedActivityForResult();
                    if (started == null) {
                        System.out.println("started nothing");
                        return;
                    }
                    Uri output = started.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                    System.out.println("started " + started.requestCode + " " + started.intent.getAction() + " "
                            + started.intent.getType() + (output != null ? " output " + output : "")
                            + (started.intent.getData() != null ? " data " + started.intent.getData() : ""));
                    return;
                }
                case "write": {
                    String[] words = line.split("\\s+", 3);
                    try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(Uri.parse(words[1]))) {
                        java.nio.file.Files.copy(java.nio.file.Paths.get(words[2]), out);
                    }
                    System.out.println("wrote " + words[1]);
                    return;
                }
                case "decoder": {
                    Map<?, ?> keys = (Map<?, ?>) Json.read(rest);
                    org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(
                            RuntimeEnvironment.getApplication(), Uri.parse(parts[1]));
                    String[] names = {"duration", "width", "height", "rotation", "title", "artist"};
                    int[] codes = {9, 18, 19, 24, 7, 2};
                    for (int i = 0; i < names.length; i++) {
                        if (keys.containsKey(names[i])) {
                            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, codes[i], String.valueOf(keys.get(names[i])));
                        }
                    }
                    if (keys.containsKey("width") && keys.containsKey("height")) {
                        int width = ((Number) keys.get("width")).intValue();
                        int height = ((Number) keys.get("height")).intValue();
                        float scale = Math.min(1f, 160f / Math.max(width, height));
                        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, (int) (width * scale)),
                                Math.max(1, (int) (height * scale)), android.graphics.Bitmap.Config.ARGB_8888);
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addScaledFrame(source, 0L, 160, 160, frame);
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, 0L, frame);
                    }
                    System.out.println("decoder " + parts[1]);
                    return;
                }
                case "location": {
                    String[] words = line.split("\\s+");
                    android.location.Location fix = new android.location.Location(words[1]);
                    fix.setLatitude(Double.parseDouble(words[2]));
                    fix.setLongitude(Double.parseDouble(words[3]));
                    if (words.length > 4) {
                        fix.setAccuracy(Float.parseFloat(words[4]));
                    }
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
                    System.out.println("location " + words[1]);
                    return;
                }
                case "query":
                    try (android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(parts[1]), null, null, null, null)) {
                        while (rows.moveToNext()) {
                            StringBuilder row = new StringBuilder("row");
                            for (int i = 0; i < rows.getColumnCount(); i++) {
                                row.append(' ').append(rows.getColumnName(i)).append('=').append(rows.getString(i));
                            }
                            System.out.println(row);
                        }
                    }
                    return;
                case "media": {
                    java.io.File file = new java.io.File(parts[1]);
                    System.out.println("media " + HostMedia.add(file, rest != null ? Long.parseLong(rest) : file.lastModified() / 1000L));
                    return;
                }
                case "services":
                    Stands.runServices().forEach(done -> System.out.println("service " + done));
                    return;
                case "notifications":
                    for (android.service.notification.StatusBarNotification posted : RuntimeEnvironment.getApplication()
                            .getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
                        android.app.Notification shown = posted.getNotification();
                        StringBuilder actions = new StringBuilder();
                        for (int i = 0; shown.actions != null && i < shown.actions.length; i++) {
                            actions.append(i == 0 ? " [" : ", ").append(shown.actions[i].title).append(i == shown.actions.length - 1 ? "]" : "");
                        }
                        System.out.println("notification " + posted.getId() + " " + posted.getTag() + " " + shown.getChannelId() + " "
                                + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | "
                                + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + actions);
                    }
                    return;
                case "listen":
                    System.out.println(dart.listen(parts[1], Json.read(rest)));
                    return;
                case "serve": {
                    String[] words = line.split("\\s+");
                    FileServer server = FileServer.start(new java.io.File(words[1]), words[2].equals("https"));
                    server.chunkDelayMs = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                    if (server.https) {
                        FileServer.trust();
                    }
                    System.out.println("serving " + server.url(""));
                    return;
                }
                case "file": {
                    String[] words = line.split("\\s+", 4);
                    Application application = RuntimeEnvironment.getApplication();
                    java.io.File target = new java.io.File(words[1].equals("cache") ? application.getCacheDir() : application.getFilesDir(), words[2]);
                    target.getParentFile().mkdirs();
                    java.nio.file.Files.copy(java.nio.file.Paths.get(words[3]), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("file " + target.getPath());
                    return;
                }
                case "answer": {
                    String[] words = line.split("\\s+", 4);
                    dart.answers.put(words[1] + " " + words[2], Json.read(words[3]));
                    System.out.println("ok");
                    return;
                }
                case "work":
                    for (androidx.work.WorkInfo info : androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(parts[1]).get()) {
                        System.out.println("work " + info.getId() + " " + info.getState() + " attempts " + info.getRunAttemptCount());
                    }
                    return;
                case "archive": {
                    String[] words = line.split("\\s+");
                    java.io.File updates = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "updates");
                    Stands.packageArchive(new java.io.File(updates, words[1]), words[2], Long.parseLong(words[3]), words[4].equals("app"));
                    System.out.println("ok");
                    return;
                }
                case "session":
                    saveSession(RuntimeEnvironment.getApplication(), (Map<?, ?>) Json.read(line.substring(7)));
                    System.out.println("ok");
                    return;
                case "push":
                    push(line.substring(4).trim());
                    return;
                case "token": {
                    Class<? extends Service> fcm = Class.forName("top.normetix.migration.FcmMessagingService").asSubclass(Service.class);
                    fcm.getMethod("onNewToken", String.class).invoke(Robolectric.buildService(fcm).create().get(), parts[1]);
                    return;
                }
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
                    // The system's delivery of a result ends the activity's current request, so it may ask again.
                    org.robolectric.util.ReflectionHelpers.setField(app.get(), "mHasCurrentPermissionsRequest", false);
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
                    } else if (key.equals("remoteInput") && value instanceof Map) {
                        Bundle typed = new Bundle();
                        List<android.app.RemoteInput> inputs = new java.util.ArrayList<>();
                        for (Map.Entry<?, ?> input : ((Map<?, ?>) value).entrySet()) {
                            typed.putCharSequence(String.valueOf(input.getKey()), String.valueOf(input.getValue()));
                            inputs.add(new android.app.RemoteInput.Builder(String.valueOf(input.getKey())).build());
                        }
                        android.app.RemoteInput.addResultsToIntent(inputs.toArray(new android.app.RemoteInput[0]), intent, typed);
                    } else if (value instanceof Map && ((Map<?, ?>) value).containsKey("$long")) {
                        intent.putExtra(key, ((Number) ((Map<?, ?>) value).get("$long")).longValue());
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
