/*
 * Drives the location, QR, links, preferences, chat-sound and sign-in channels through the Dart
 * side that AppHarness attaches, and checks each reply's value or error code. Three helpers wrap a
 * call: ok asserts an implemented, non-error reply and returns its value; errorOf returns only the
 * error code; later sends a call whose answer arrives afterwards. With later, tests that wait on a
 * permission prompt, a location fix or a scanner result can look at the slot before and after
 * answering. The tile tests also read and plant files in the cache's static_map_tiles folder to
 * check names, size bounds and the trim.
 */
package top.normetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import console.DartSide;

/**
 * Location and map tiles, QR, links, UI settings, chat sound and sign-in through their channels,
 * and the rules they rest on (tile keys and sizes, the cache trim, the permission slot).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsChannelsTest extends AppHarness {

    /**
     * Channel of the tileWrite, tileRead, permission, current and open calls.
     */
    private static final String LOCATION = "top.normetix/location";
    /**
     * Both are granted on a yes and both are named in the delivered permission result.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * A null, unimplemented or error reply fails the test with the reply's text as message; calls
     * that answer nothing give null here.
     */
    private Object ok(String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.call(channel, method, arguments);
        assertTrue(String.valueOf(reply), reply != null && reply.implemented && !reply.isError());
        return reply.value;
    }

    /**
     * On a successful call this is null, so an assertEquals against an error code then fails
     * showing null as the actual value.
     */
    private String errorOf(String channel, String method, Object arguments) {
        return dart.call(channel, method, arguments).errorCode;
    }

    /** Sends a call that answers later; the reply lands in the returned slot. */
    private AtomicReference<DartSide.Reply> later(String channel, String method, Object arguments) {
        // Stays empty until the handler replies, so a null get() means the call is still waiting.
        AtomicReference<DartSide.Reply> reply = new AtomicReference<>();
        dart.send(channel, method, arguments, reply::set);
        // Runs the work the send queued on the main thread, so an answer given at once is already
        // in the slot when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Cast truncates i*7 to a byte, giving position-dependent non-zero content; e.g. index
            // 40 gives 280, stored as 24, so a shifted or cut round trip shows up in
            // assertArrayEquals.
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    private void answerLocationPrompt(boolean grant) {
        if (grant) {
            // Granted before the result is delivered, so a later permission call sees the granted
            // state as well.
            shadowOf(context).grantPermissions(LOCATION_PERMISSIONS);
        }
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, one per requested permission.
        int result = grant ? 0 : -1;
        // The system's delivery ends the activity's current request, so it may ask again.
        org.robolectric.util.ReflectionHelpers.setField(activity(), "mHasCurrentPermissionsRequest", false);
        // Same request code the permission test expects the channel to have used, as the system
        // would deliver it after the prompt.
        activity().onRequestPermissionsResult(22898, LOCATION_PERMISSIONS, new int[]{result, result});
    }

    @Test
    public void tileWriteThenReadGivesTheSameBytes() {
        byte[] tile = bytes(10);
        // Writing answers null; reading a key that differs only in its last part answers null
        // rather than an error, so a missing tile is not a failure.
        assertNull(ok(LOCATION, "tileWrite", map("key", "12_345_678", "bytes", tile)));
        assertArrayEquals(tile, (byte[]) ok(LOCATION, "tileRead", map("key", "12_345_678")));
        assertNull(ok(LOCATION, "tileRead", map("key", "12_345_679")));
    }

    @Test
    public void tileKeysAndSizesOutsideTheRulesFail() {
        // Each key fails on both write and read: slashes, a parent path, a three-digit first part,
        // an eight-digit middle part, a file extension, and empty.
        for (String key : new String[]{"12/34/56", "../1_2_3", "123_1_1", "1_12345678_1", "1_2_3.png", ""}) {
            assertEquals(key, "location_failed", errorOf(LOCATION, "tileWrite", map("key", key, "bytes", bytes(8))));
            assertEquals(key, "location_failed", errorOf(LOCATION, "tileRead", map("key", key)));
        }
        // 7 bytes and 524289 bytes fail while 8 and 524288 pass, so both bounds are inclusive;
        // 524288 also reads back whole.
        assertEquals("location_failed", errorOf(LOCATION, "tileWrite", map("key", "1_2_3", "bytes", bytes(7))));
        assertEquals("location_failed", errorOf(LOCATION, "tileWrite", map("key", "1_2_3", "bytes", bytes(524289))));
        assertNull(ok(LOCATION, "tileWrite", map("key", "1_2_3", "bytes", bytes(8))));
        assertNull(ok(LOCATION, "tileWrite", map("key", "1_2_4", "bytes", bytes(524288))));
        assertEquals(524288, ((byte[]) ok(LOCATION, "tileRead", map("key", "1_2_4"))).length);
        // Only the two accepted writes left files, each named key plus ".png"; sorting is needed
        // because File.list gives no order.
        String[] left = new File(context.getCacheDir(), "static_map_tiles").list();
        Arrays.sort(left);
        assertEquals("[1_2_3.png, 1_2_4.png]", Arrays.toString(left));
    }

    @Test
    public void theFirstAndEveryThirtySecondWriteTrimsTheCacheTo16MiBNewestFirst() throws Exception {
        File dir = new File(context.getCacheDir(), "static_map_tiles");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // Two 9 MiB files plus the new tile come to over 16 MiB, so the first write removes the
        // one-hour-old file and keeps the half-hour-old one, which with the tile fits under 16
        // MiB.
        File older = sparse(dir, "0_0_1.png", now - 3_600_000L);
        File old = sparse(dir, "0_0_2.png", now - 1_800_000L);
        ok(LOCATION, "tileWrite", map("key", "0_0_3", "bytes", bytes(8)));
        assertFalse(older.exists());
        assertTrue(old.exists());

        // Planting a third 9 MiB file, oldest of all, puts the total over 16 MiB again, yet writes
        // 2 to 32 leave it; write 33 is the next one that trims and removes it, keeping the newer
        // 9 MiB file.
        File oldest = sparse(dir, "0_0_4.png", now - 7_200_000L);
        for (int write = 2; write <= 32; write++) {
            ok(LOCATION, "tileWrite", map("key", "0_1_" + write, "bytes", bytes(8)));
        }
        assertTrue(oldest.exists());
        ok(LOCATION, "tileWrite", map("key", "0_1_33", "bytes", bytes(8)));
        assertFalse(oldest.exists());
        assertTrue(old.exists());
    }

    private static File sparse(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // The file reports a 9 MiB length without its bytes being written, which keeps the
            // test fast.
            out.setLength(9L * 1024 * 1024);
        }
        // Modified times set the age order that the trim assertions rely on.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void permissionAsksOnceAndAnswersWithTheGrant() {
        // The first call waits on the prompt; a second call while it is open fails at once, and
        // the first slot stays empty until an answer is delivered.
        AtomicReference<DartSide.Reply> first = later(LOCATION, "permission", null);
        assertEquals(22898, shadowOf(activity()).getLastRequestedPermission().requestCode);
        assertEquals("location_failed", errorOf(LOCATION, "permission", null));
        assertNull(first.get());
        // A denial answers false; after a grant the next request answers true, and a later call
        // returns true straight through ok.
        answerLocationPrompt(false);
        assertEquals(false, first.get().value);

        AtomicReference<DartSide.Reply> second = later(LOCATION, "permission", null);
        answerLocationPrompt(true);
        assertEquals(true, second.get().value);
        assertEquals(true, ok(LOCATION, "permission", null));
    }

    @Test
    public void currentAnswersTheHostsFixOrNullAfterTheClampedTimeout() {
        // Without the permission, current answers null at once instead of failing.
        assertNull(ok(LOCATION, "current", map("timeoutMs", 5000)));
        shadowOf(context).grantPermissions(LOCATION_PERMISSIONS);
        LocationManager manager = context.getSystemService(LocationManager.class);

        // A 200 ms timeout is not honoured as given: no answer at 990 ms of idle time, a
        // successful null by 1010 ms.
        AtomicReference<DartSide.Reply> none = later(LOCATION, "current", map("timeoutMs", 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
        assertNull(none.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(none.get().implemented && !none.get().isError());
        assertNull(none.get().value);

        // With a 10 s timeout, a simulated network fix comes back as a map of lat, lng and
        // accuracy; the float accuracy 12.5f arrives as the double 12.5.
        AtomicReference<DartSide.Reply> fix = later(LOCATION, "current", map("timeoutMs", 10000));
        Location location = new Location("network");
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        location.setAccuracy(12.5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        DartSide.settle(20);
        Map<?, ?> answer = (Map<?, ?>) fix.get().value;
        assertEquals(52.5, answer.get("lat"));
        assertEquals(13.25, answer.get("lng"));
        assertEquals(12.5, answer.get("accuracy"));
    }

    @Test
    public void currentFallsBackToGpsWhenTheNetworkProviderIsOff() {
        shadowOf(context).grantPermissions(LOCATION_PERMISSIONS);
        LocationManager manager = context.getSystemService(LocationManager.class);
        // With the network provider disabled the gps fix is answered, and a location with no
        // accuracy set reports 0.0.
        shadowOf(manager).setProviderEnabled("network", false);
        AtomicReference<DartSide.Reply> fix = later(LOCATION, "current", null);
        Location location = new Location("gps");
        location.setLatitude(-33.0);
        location.setLongitude(151.0);
        shadowOf(manager).simulateLocation(location);
        DartSide.settle(20);
        Map<?, ?> answer = (Map<?, ?>) fix.get().value;
        assertEquals(-33.0, answer.get("lat"));
        assertEquals(0.0, answer.get("accuracy"));
    }

    @Test
    public void openShowsTheCoordinatesInAMapAppAndRefusesBadOnes() {
        // The geo URI repeats the coordinates in its query; a latitude of 91 (beyond ±90) or a NaN
        // longitude fails.
        assertEquals(true, ok(LOCATION, "open", map("lat", 1.5, "lng", -2.25)));
        Intent shown = shadowOf(activity()).getNextStartedActivity();
        assertEquals("geo:1.5,-2.25?q=1.5,-2.25", shown.getDataString());
        assertEquals("location_failed", errorOf(LOCATION, "open", map("lat", 91.0, "lng", 0.0)));
        assertEquals("location_failed", errorOf(LOCATION, "open", map("lat", 0.0, "lng", Double.NaN)));
    }

    @Test
    public void encodeGivesAPngThatZxingReadsBack() throws Exception {
        // The PNG is read back with ImageIO and decoded by ZXing with the PURE_BARCODE hint, which
        // expects an image holding only the code.
        byte[] png = (byte[]) ok("top.normetix/qr", "encode", map("text", "hello"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("hello", text);
        // Empty text fails, and so do 257 characters.
        assertEquals("qr_failed", errorOf("top.normetix/qr", "encode", map("text", "")));
        char[] tooLong = new char[257];
        Arrays.fill(tooLong, 'a');
        assertEquals("qr_failed", errorOf("top.normetix/qr", "encode", map("text", new String(tooLong))));
    }

    @Test
    public void scanAnswersWithTheScannersTextOrNullWhenCancelled() {
        // A second scan while one is pending fails at once; the scanner is started for result and
        // its SCAN_RESULT extra becomes the answer.
        AtomicReference<DartSide.Reply> scan = later("top.normetix/qr", "scan", null);
        assertEquals("qr_failed", errorOf("top.normetix/qr", "scan", null));
        ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(49374, started.requestCode);
        shadowOf(activity()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "normetix://user/7").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        DartSide.settle(20);
        assertEquals("normetix://user/7", scan.get().value);

        AtomicReference<DartSide.Reply> cancelled = later("top.normetix/qr", "scan", null);
        started = shadowOf(activity()).getNextStartedActivityForResult();
        // Cancelling answers a successful null, not an error.
        shadowOf(activity()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        DartSide.settle(20);
        assertTrue(cancelled.get().implemented && !cancelled.get().isError());
        assertNull(cancelled.get().value);
    }

    @Test
    public void saveAndShareTakeOnlyAPng() {
        byte[] png = (byte[]) ok("top.normetix/qr", "encode", map("text", "hello"));
        // Save inserts a media row under relative_path Pictures/Examplechat; 20 bytes of non-PNG
        // data fail for save and later for share.
        assertEquals(true, ok("top.normetix/qr", "save", map("png", png)));
        android.content.ContentValues saved = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Examplechat", saved.getAsString("relative_path"));
        assertEquals("qr_failed", errorOf("top.normetix/qr", "save", map("png", bytes(20))));
        assertNull(ok("top.normetix/qr", "share", map("png", png, "text", "scan me", "title", "Share")));
        // Share starts a chooser wrapping a send intent whose stream is a content URI, and leaves
        // one file in the cache's qr folder.
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals(1, new File(context.getCacheDir(), "qr").list().length);
        assertEquals("qr_failed", errorOf("top.normetix/qr", "share", map("png", bytes(20))));
    }

    @Test
    public void openWebLinkOpensOnlyPlainHttpLinks() {
        String links = "top.normetix/links";
        // The accepted link is opened as given and marked browsable.
        assertEquals(true, ok(links, "openWebLink", map("url", "https://example.org")));
        Intent opened = shadowOf(activity()).getNextStartedActivity();
        assertEquals("https://example.org", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Each fails: user info, a non-http scheme, a space, no host, a javascript URI, a
        // backslash; none of them starts an activity.
        for (String bad : new String[]{"http://user@host", "ftp://example.org", "https://exa mple.org", "https://",
                "javascript:alert(1)", "https://example.org\\x"}) {
            assertEquals(bad, "links_failed", errorOf(links, "openWebLink", map("url", bad)));
        }
        assertNull(shadowOf(activity()).getNextStartedActivity());
    }

    @Test
    public void shareTextAndTheLinkOfANewIntent() {
        String links = "top.normetix/links";
        // The shared text sits in the send intent wrapped by the started chooser; empty text
        // fails.
        assertEquals(true, ok(links, "shareText", map("text", "hi there")));
        Intent send = shadowOf(activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hi there", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("links_failed", errorOf(links, "shareText", map("text", "")));

        // A VIEW intent delivered to the running activity reaches Dart as a link call on the links
        // channel; the replace undoes JSON's escaped slashes in the recorded line.
        app.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("normetix://settings/updates")));
        DartSide.settle(20);
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(line ->
                line.replace("\\/", "/").equals("call top.normetix/links link \"normetix://settings/updates\"")));
    }

    @Test
    public void uiSettingsRoundTripAndTheRestrictionRecord() {
        String prefs = "top.normetix/preferences";
        // Defaults are no language, light theme, text size 1 and background 0; a saved text size
        // of 9 loads back as 3, and the language lands in the normetix_flutter_ui preferences.
        assertEquals(map("language", null, "theme", "light", "textSize", 1, "background", 0), ok(prefs, "load", null));
        assertNull(ok(prefs, "save", map("theme", "dark", "textSize", 9, "background", 3, "language", "fa")));
        assertEquals(map("language", "fa", "theme", "dark", "textSize", 3, "background", 3), ok(prefs, "load", null));
        assertEquals("fa", context.getSharedPreferences("normetix_flutter_ui", Context.MODE_PRIVATE).getString("language", null));
        // A save with the unknown key font fails and the earlier dark theme stays.
        assertEquals("preferences_failed", errorOf(prefs, "save", map("theme", "system", "font", 2)));
        assertEquals("dark", ((Map<?, ?>) ok(prefs, "load", null)).get("theme"));

        // The record keeps user and until as strings and code as a number; user "0" is refused,
        // and after clearing the record reads as all zeros.
        assertNull(ok(prefs, "saveRestriction", map("user", "5", "code", 3, "until", "99")));
        assertEquals(map("user", "5", "code", 3, "until", "99"), ok(prefs, "restriction", null));
        assertEquals("preferences_failed", errorOf(prefs, "saveRestriction", map("user", "0", "code", 1, "until", "1")));
        assertNull(ok(prefs, "clearRestriction", null));
        assertEquals(map("user", "0", "code", 0, "until", "0"), ok(prefs, "restriction", null));
    }

    @Test
    public void chatSoundPreparesAndPlays() {
        // prepare and play answer null; stop is not a method of this channel.
        assertNull(ok("top.normetix/chat_sound", "prepare", null));
        assertNull(ok("top.normetix/chat_sound", "play", "message"));
        assertFalse(dart.call("top.normetix/chat_sound", "stop", null).implemented);
    }

    @Test
    public void signInIsUnavailableWithoutAnAccount() {
        // With no account, available is false and idToken answers null rather than an error.
        assertEquals(false, ok("top.normetix/sign_in", "available", null));
        assertNull(ok("top.normetix/sign_in", "idToken", null));
    }
}
