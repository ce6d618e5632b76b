package top.normetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import console.FileServer;
import console.Stands;
import top.normetix.migration.FcmMessagingService;
import unnamed.AppUpdater;

/**
 * App updates through top.normetix/update and update_events: download from the stubs' HTTPS file
 * server with resume and integrity checks, the signature check, install, prefs, and the update push.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppHarness {

    private static final String UPDATE = "top.normetix/update";
    private static final String EVENTS = "event top.normetix/update_events ";
    private static final int SIZE = 300_000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;
    private byte[] sha;
    private File apk;
    private File part;

    @Override
    protected void restartApplication() {
        // Updaters are kept in a static set that outlives a test in the sandbox.
        AppUpdater.instances.clear();
        super.restartApplication();
    }

    @Before
    public void serve() throws Exception {
        byte[] bytes = new byte[SIZE];
        new SecureRandom().nextBytes(bytes);
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), bytes);
        sha = MessageDigest.getInstance("SHA-256").digest(bytes);
        File updates = new File(context.getCacheDir(), "updates");
        apk = new File(updates, AppUpdater.encodeHex(sha) + ".apk");
        part = new File(updates, AppUpdater.encodeHex(sha) + ".part");
        server = FileServer.start(folder.getRoot(), true);
        FileServer.trust();
        dart.listen("top.normetix/update_events", null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private DartSide.Reply update(String method, Object arguments) {
        return dart.call(UPDATE, method, arguments);
    }

    private Map<String, Object> download(byte[] digest, long size) {
        return map("url", server.url("app.apk"), "sha", digest, "size", size, "version", 55);
    }

    /** Runs the app until a download ends; returns the events sent since from (without the prefix). */
    private List<String> events(int from) {
        List<String> events = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            DartSide.settle(20);
            events.clear();
            for (String line : new ArrayList<>(dart.received).subList(from, dart.received.size())) {
                events.add(line.substring(EVENTS.length()));
            }
            String last = last(events);
            if (last.contains("ready") || last.contains("failed") || last.contains("cancelled")) {
                break;
            }
        }
        // The download thread sends its last event just before it ends; the next download may start
        // only once it has ended.
        Thread download = activity().updater.downloadThread;
        try {
            if (download != null) {
                download.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return events;
    }

    private List<String> downloadEvents(Map<String, Object> arguments) {
        int from = dart.received.size();
        assertEquals("ok null", update("download", arguments).toString());
        return events(from);
    }

    @Test
    public void downloadSendsProgressThenReadyAndInstallOpensTheInstaller() throws Exception {
        Stands.packageArchive(apk, context.getPackageName(), 55, true);
        List<String> events = downloadEvents(download(sha, SIZE));
        assertEquals("{\"received\":0,\"type\":\"progress\"}", events.get(0));
        assertTrue(events.toString(), events.contains("{\"received\":262144,\"type\":\"progress\"}"));
        assertEquals("{\"type\":\"ready\"}", events.get(events.size() - 1));
        assertTrue(apk.isFile());
        assertFalse(part.exists());
        assertEquals("ok true", update("cached", map("sha", sha, "size", SIZE)).toString());

        // Without leave to install, the unknown-sources screen for this app opens.
        assertEquals("ok \"permission\"", update("install", map("sha", sha, "size", SIZE)).toString());
        Intent settings = shadowOf(activity()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:top.normetix.app", settings.getDataString());
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("ok \"started\"", update("install", map("sha", sha, "size", SIZE)).toString());
        Intent install = shadowOf(activity()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://top.normetix.app.fileprovider/updates/" + apk.getName(), install.getDataString());
        // A file that changed after caching is not handed to the installer.
        Files.write(apk.toPath(), new byte[SIZE]);
        assertTrue(update("install", map("sha", sha, "size", SIZE)).isError());
        assertNull(shadowOf(activity()).getNextStartedActivity());
    }

    @Test
    public void anApkThatIsNotTheAppsSignedUpdateFails() throws Exception {
        // Not readable as a package: fails after the download, and the verified bytes stay cached.
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(sha, SIZE))));
        assertTrue(apk.isFile());
        // The cached file is checked again on each download: another signer, package or version.
        Stands.packageArchive(apk, context.getPackageName(), 55, false);
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(sha, SIZE))));
        Stands.packageArchive(apk, "top.normetix.other", 55, true);
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(sha, SIZE))));
        Stands.packageArchive(apk, context.getPackageName(), 56, true);
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(sha, SIZE))));
        Stands.packageArchive(apk, context.getPackageName(), 55, true);
        assertEquals(List.of("{\"type\":\"ready\"}"), downloadEvents(download(sha, SIZE)));
    }

    @Test
    public void aWrongShaOrSizeFailsAndDeletesThePart() {
        byte[] wrong = sha.clone();
        wrong[0] ^= 1;
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(wrong, SIZE))));
        File updates = apk.getParentFile();
        assertEquals(0, updates.list().length);
        // The server's Content-Length disagrees with the size asked for.
        assertEquals("{\"type\":\"failed\"}", last(downloadEvents(download(sha, SIZE - 1))));
        assertEquals(0, updates.list().length);
        assertEquals("ok false", update("cached", map("sha", sha, "size", SIZE)).toString());
    }

    @Test
    public void cancelKeepsThePartAndTheNextDownloadResumesWithRange() {
        Stands.packageArchive(apk, context.getPackageName(), 55, true);
        server.chunkDelayMs = 100;
        int from = dart.received.size();
        assertEquals("ok null", update("download", download(sha, SIZE)).toString());
        for (int i = 0; i < 500 && part.length() == 0; i++) {
            DartSide.settle(20);
        }
        // Only one download may run at a time.
        assertTrue(update("download", download(sha, SIZE)).isError());
        assertEquals("ok null", update("cancel", null).toString());
        List<String> cancelled = events(from);
        assertEquals("{\"received\":0,\"type\":\"progress\"}", cancelled.get(0));
        assertEquals("{\"type\":\"cancelled\"}", last(cancelled));
        long kept = part.length();
        assertTrue(kept > 0 && kept < SIZE);

        server.chunkDelayMs = 0;
        List<String> resumed = downloadEvents(download(sha, SIZE));
        assertEquals("{\"received\":" + kept + ",\"type\":\"progress\"}", resumed.get(0));
        assertEquals("{\"type\":\"ready\"}", last(resumed));
        assertTrue(apk.length() == SIZE && !part.exists());
    }

    @Test
    public void downloadsOverHttpWithUserInfoOrOfABadSizeAreRefused() {
        Map<String, Object> http = download(sha, SIZE);
        http.put("url", "http://127.0.0.1:1/app.apk");
        Map<String, Object> userInfo = download(sha, SIZE);
        userInfo.put("url", "https://user:pass@127.0.0.1:" + server.port + "/app.apk");
        for (Map<String, Object> refused : List.of(http, userInfo, download(sha, 0), download(sha, 262144001L))) {
            assertEquals("error update_failed Could not verify or download the update.", update("download", refused).toString());
        }
        assertTrue(update("cached", map("sha", Arrays.copyOf(sha, 31), "size", SIZE)).isError());
        DartSide.settle(50);
        assertTrue(dart.received.toString(), dart.received.isEmpty());
    }

    @Test
    public void prefsRoundTripAndAnUnknownKeyWritesNothing() {
        Map<?, ?> fresh = (Map<?, ?>) update("prefs", null).value;
        assertEquals(List.of(false, 0L, 0L, false, false, false), prefValues(fresh));
        assertNull(fresh.get("required"));
        Map<String, Object> saved = map("beta", true, "highest", 60, "highestBeta", 61L,
                "required", new byte[]{1, 2, 3}, "requiredBeta", true, "preferArm64", true);
        assertEquals("ok null", update("prefsSave", saved).toString());
        // preferArm64 is kept only on a device that runs arm64 code, which this host is not.
        List<Object> expected = List.of(true, 60L, 61L, true, false, false);
        Map<?, ?> read = (Map<?, ?>) update("prefs", null).value;
        assertEquals(expected, prefValues(read));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) read.get("required"));
        assertTrue(update("prefsSave", map("beta", false, "unknown", 1)).isError());
        assertEquals(expected, prefValues((Map<?, ?>) update("prefs", null).value));
    }

    private static List<Object> prefValues(Map<?, ?> prefs) {
        List<Object> values = new ArrayList<>();
        for (String key : List.of("beta", "highest", "highestBeta", "requiredBeta", "preferArm64", "supportsArm64")) {
            Object value = prefs.get(key);
            values.add(value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return values;
    }

    @Test
    public void anUpdatePushPostsTheNotificationWhenNewerAndAlwaysSendsPublished() throws Exception {
        saveSession(12, 34);
        DartSide.Reply key = dart.call("top.normetix/push", "key", map("user", "12", "device", "34"));
        byte[] secret = Base64.decode((String) key.value, Base64.DEFAULT);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        int from = dart.received.size();

        push(secret, "{\"x\":\"update\",\"vc\":54,\"vn\":\"1.0\"}");
        assertNull(shadowOf(manager).getNotification("update", 3000));
        assertEquals(List.of(EVENTS + "{\"type\":\"published\"}"), dart.received.subList(from, dart.received.size()));

        push(secret, "{\"x\":\"update\",\"vc\":55}");
        Notification shown = shadowOf(manager).getNotification("update", 3000);
        assertNotNull(shown);
        assertEquals("normetix_updates", shown.getChannelId());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("55"));
        assertEquals(from + 2, dart.received.size());
    }

    private void push(byte[] secret, String json) throws Exception {
        Bundle data = new Bundle();
        data.putString("v", "1");
        data.putString("e", sealPush(secret, json));
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last(List<String> events) {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }
}
