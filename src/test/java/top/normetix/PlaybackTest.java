package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import console.FileServer;
import console.Json;
import top.normetix.client.MainActivity;
import top.normetix.migration.AudioPlaybackService;
import top.normetix.migration.PartyListeningService;
import top.normetix.migration.VideoPlaybackActivity;
import unnamed.DataSourceFactory;
import unnamed.MediaPlaybackCache;
import unnamed.PlaybackBridge;

/**
 * Music and voice playback through top.normetix/playback, the media session service, encrypted
 * streaming by range downloads, and the media viewer, with files encrypted here under our own key.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppHarness {

    private static final String PLAYBACK = "top.normetix/playback";
    private static final String EVENTS = "top.normetix/playback_events";
    /**
     * 32 bytes make an AES-256 key; the static block fills it as i * 7 + 3, so it starts 3, 10,
     * 17.
     */
    private static final byte[] KEY = new byte[32];
    /**
     * The 8-byte IV prefix; each segment's 12-byte IV appends its 4-byte big-endian index.
     */
    private static final byte[] PREFIX = {1, 2, 3, 4, 5, 6, 7, 8};

    static {
        for (int i = 0; i < KEY.length; i++) {
            KEY[i] = (byte) (i * 7 + 3);
        }
    }

    @Before
    public void signIn() throws Exception {
        // Registrations and bridges cached by an earlier test would otherwise carry into this one.
        MediaPlaybackCache.clear();
        // Paths, registrations and calls below all use user 12 to match this session.
        saveSession(12, 34);
    }

    /** A mono 16-bit WAV file of a tone, 8000 samples a second. */
    private static byte[] wav(int seconds) {
        // With the 44-byte header, wav(5) is 44 + 5 * 8000 * 2 = 80044 bytes, the length asserted
        // when the data source opens.
        int samples = seconds * 8000;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes, 36 + data; the byte rate 16000
        // is 8000 samples times 2 bytes, with block align 2.
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the signed 16-bit range.
            out.putShort((short) (8000 * Math.sin(i * 0.35)));
        }
        return out.array();
    }

    /** Encrypts in the layout the app reads: 65536-byte segments, IV prefix ‖ BE32 index, aad assetId ‖ length ‖ index ‖ last. */
    private static byte[] encrypt(byte[] plain, long assetId) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Ceiling division: 80044 bytes give two segments, the second holding 80044 - 65536 =
        // 14508 bytes.
        int count = (plain.length + 65535) / 65536;
        for (int i = 0; i < count; i++) {
            // A fresh cipher per segment, since each segment is sealed under its own IV.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv = ByteBuffer.allocate(12).put(PREFIX).putInt(i).array();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
            // The 21 bytes are 8 for the asset id, 8 for the total plaintext length, 4 for the
            // index and 1 for the last flag; under GCM a segment checked with different values
            // fails its tag.
            cipher.updateAAD(ByteBuffer.allocate(21).putLong(assetId).putLong(plain.length).putInt(i)
                    .put((byte) (i == count - 1 ? 1 : 0)).array());
            // Each segment's output is its plaintext plus a 16-byte tag, so segment i starts at i
            // * 65552 in the stored file.
            out.write(cipher.doFinal(plain, i * 65536, Math.min(65536, plain.length - i * 65536)));
        }
        return out.toByteArray();
    }

    /** Stores an encrypted file where the app keeps user 12's media and registers it; returns its id. */
    private String registerLocal(long id, byte[] plain, boolean tamper) throws Exception {
        // The asset id used here, id + 7000, is the cipherId registered below.
        byte[] stored = encrypt(plain, id + 7000);
        if (tamper) {
            // 65552 is the first segment with its tag, so this flips byte 100 of the second
            // segment while the first still decrypts.
            stored[65552 + 100] ^= 1;
        }
        File file = new File(context.getFilesDir(), "media/12/" + id + ".enc");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), stored);
        return (String) ok("register", map("user", "12", "id", id, "cipherId", id + 7000, "size", (long) plain.length,
                "sha", new byte[32], "key", KEY.clone(), "prefix", PREFIX.clone(), "name", id + ".wav"));
    }

    private static Map<String, Object> track(String uri) {
        // A queue entry; its info bytes must not be empty, as the refused cases show.
        return map("uri", uri, "info", new byte[]{1}, "title", "t");
    }

    private Object ok(String method, Map<String, Object> arguments) {
        DartSide.Reply reply = dart.call(PLAYBACK, method, arguments);
        assertTrue(method + ": " + reply, reply.implemented && !reply.isError());
        return reply.value;
    }

    private Map<?, ?> status() {
        return (Map<?, ?>) ok("status", map("user", "12"));
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds before failing with the description.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            DartSide.settle(20);
        }
    }

    /** Whether playback_events sent a state of this kind for which the test holds. */
    private boolean sent(String kind, java.util.function.Predicate<Map<?, ?>> test) {
        // Scans a copy of the received lines, so lines added by other threads during the scan do
        // not disturb the loop.
        for (String line : new ArrayList<>(dart.received)) {
            if (line.startsWith("event " + EVENTS + " {")) {
                Map<?, ?> state = (Map<?, ?>) Json.read(line.substring(("event " + EVENTS + " ").length()));
                if (kind.equals(state.get("kind")) && test.test(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PlaybackBridge bridge() {
        // The bridge kept in the cache's handle exposes the player and its error flag for
        // assertions.
        return (PlaybackBridge) MediaPlaybackCache.bridgeHandle.payload;
    }

    @Test
    public void playbackCommandsPlayLocalEncryptedFilesOnVoiceAndMusic() throws Exception {
        String first = registerLocal(501, wav(60), false);
        String second = registerLocal(502, wav(60), false);
        assertEquals("normetix-playback://12/501", first);
        // Subscribing before play makes sure the voice states are received.
        assertTrue(dart.listen(EVENTS, map("user", "12")).toString().startsWith("ok"));

        ok("play", map("user", "12", "kind", "voice", "index", 0, "tracks", List.of(track(first))));
        // A 60-second tone must report 60000 and carry the user.
        waitFor("voice playing", () -> sent("voice", s -> Boolean.TRUE.equals(s.get("playing"))
                && ((Number) s.get("duration")).longValue() == 60000 && s.get("user").equals("12")));

        // load puts a paused item at position 1000, and insert adds the second track at index 1,
        // giving a queue of two.
        ok("load", map("user", "12", "position", 1000, "track", track(first)));
        ok("insert", map("user", "12", "position", 1, "track", track(second)));
        waitFor("loaded", () -> ((Number) status().get("duration")).longValue() == 60000);
        assertEquals("501", status().get("mediaId"));
        // load alone does not start playback.
        assertEquals(false, status().get("playing"));
        ok("next", map("user", "12"));
        waitFor("next item", () -> "502".equals(status().get("mediaId")));
        ok("previous", map("user", "12"));
        waitFor("previous item", () -> "501".equals(status().get("mediaId")));
        ok("seek", map("user", "12", "position", 30000));
        ok("speed", map("user", "12", "speed", 1.5));
        waitFor("seek and speed", () -> ((Number) status().get("position")).longValue() == 30000
                && ((Number) status().get("speed")).doubleValue() == 1.5);
        // The music event must reflect both the seek and the two-item queue.
        waitFor("music state sent", () -> sent("music", s -> ((Number) s.get("position")).longValue() == 30000
                && ((List<?>) s.get("queue")).size() == 2));

        ok("playing", map("user", "12", "playing", true));
        waitFor("music playing", () -> sent("music", s -> Boolean.TRUE.equals(s.get("playing"))));
        // playing true is what sets playWhenReady.
        assertEquals(true, status().get("playWhenReady"));
    }

    @Test
    public void aVoiceItemThatEndedPlaysAgainFromTheStart() throws Exception {
        // A one-second tone reaches the ended state quickly.
        Map<String, Object> play = map("user", "12", "kind", "voice", "index", 0, "tracks", List.of(track(registerLocal(503, wav(1), false))));
        ok("play", play);
        waitFor("voice ended", () -> bridge().getPlayer() != null && bridge().getPlayer().getPlaybackState() == Player.STATE_ENDED);
        // Repeating the same play after the end starts the item again instead of leaving it ended.
        ok("play", play);
        waitFor("voice playing again", () -> bridge().getPlayer().isPlaying());
    }

    @Test
    public void sessionServiceOpensMainActivityAndStopsWhenTheUserChanges() throws Exception {
        AudioPlaybackService service = AudioPlaybackService.instance;
        assertNotNull(service);
        // Tapping the session's activity intent opens MainActivity.
        Intent tap = shadowOf(service.session.getSessionActivity()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        ok("load", map("user", "12", "position", 0, "track", track(registerLocal(501, wav(5), false))));
        waitFor("session has the item", () -> service.session.getPlayer().getMediaItemCount() == 1);

        // Switching the session to user 13 clears the player's items, stops the service, drops the
        // registrations and releases the bridge's session holder.
        saveSession(13, 34);
        DartSide.settle(50);
        assertEquals(0, service.session.getPlayer().getMediaItemCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(MediaPlaybackCache.playbackEntries.isEmpty());
        assertNull(bridge().getSessionHolder());
    }

    @Test
    public void registeredStreamPlaysThroughRangeDownloadsFromLoopback() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        byte[] plain = wav(70);
        // The asset id 7003 matches the cipherId registered below, so the served segments
        // authenticate.
        Files.write(new File(served, "s.enc").toPath(), encrypt(plain, 7003));
        // The loopback server is closed by try-with-resources once the test ends.
        try (FileServer server = FileServer.start(served, false)) {
            String id = (String) ok("registerStream", map("user", "12", "id", 503L, "cipherId", 7003L,
                    "size", (long) plain.length, "key", KEY.clone(), "prefix", PREFIX.clone(), "url", server.url("s.enc")));
            ok("load", map("user", "12", "position", 0, "track", track(id)));
            ok("playing", map("user", "12", "playing", true));
            // The second 1048832-byte block holds the end, so an ended item has used two range downloads.
            waitFor("stream played to its end", () -> Boolean.TRUE.equals(status().get("ended")));
            // A 70-second tone reports 70000.
            assertEquals(70000L, ((Number) status().get("duration")).longValue());
            assertFalse(bridge().getHasError());
            // Streaming leaves no copy under the user's media folder.
            assertFalse(new File(context.getFilesDir(), "media/12/503.enc").exists());
        }
    }

    @Test
    public void tamperedSegmentFailsAuthentication() throws Exception {
        // A 6-second tone is 96044 bytes, two segments, so the flip in the second lets playback
        // start and fail later.
        String id = registerLocal(504, wav(6), true);
        ok("play", map("user", "12", "kind", "voice", "index", 0, "tracks", List.of(track(id))));
        waitFor("playback error", () -> bridge().getHasError());
        Throwable cause = bridge().getPlayer().getPlayerError();
        // Walks to the root cause, where the decrypting source's own message sits.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("Media segment failed authentication", cause.getMessage());
    }

    @Test
    public void viewOpensMediaOpenFilesThroughTheReadOnlyProvider() throws Exception {
        File shown = new File(context.getCacheDir(), "media-open/x/shown.txt");
        shown.getParentFile().mkdirs();
        Files.write(shown.toPath(), "hello viewer\n".getBytes());
        DartSide.Reply reply = dart.call("top.normetix/media_source", "view", map("path", shown.getPath(), "mime", "text/plain"));
        assertEquals(true, reply.value);
        Intent view = shadowOf(activity()).getNextStartedActivity();
        // The provider URI is the authority followed by the path relative to media-open.
        Uri uri = Uri.parse("content://top.normetix.app.mediaview/x/shown.txt");
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());
        // Only the read grant bit is checked, whatever other flags the intent has.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try (Cursor row = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("shown.txt", row.getString(row.getColumnIndexOrThrow("_display_name")));
            // "hello viewer\n" is 13 bytes.
            assertEquals(13L, row.getLong(row.getColumnIndexOrThrow("_size")));
        }
    }

    @Test
    public void viewAndProviderRefuseWhatIsOutsideMediaOpenOrWritable() throws Exception {
        // media-open2 shares media-open's name as a prefix but is a sibling folder, so it must be
        // refused like any other outside path.
        File outside = new File(context.getCacheDir(), "media-open2/a.txt");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), new byte[]{1});
        assertEquals(false, dart.call("top.normetix/media_source", "view", map("path", outside.getPath())).value);
        // A path that climbs out of media-open through .. is refused too.
        assertEquals(false, dart.call("top.normetix/media_source", "view",
                map("path", context.getCacheDir() + "/media-open/../media-open2/a.txt")).value);
        assertNull(shadowOf(activity()).getNextStartedActivity());

        new File(context.getCacheDir(), "media-open/x").mkdirs();
        Files.write(new File(context.getCacheDir(), "media-open/x/f.txt").toPath(), new byte[]{1});
        // An encoded traversal, a directory and a missing file each fail with
        // FileNotFoundException, possibly wrapped by the resolver.
        for (String path : new String[]{"x/..%2F..%2Fmedia-open2%2Fa.txt", "x", "x/missing"}) {
            try {
                context.getContentResolver().query(Uri.parse("content://top.normetix.app.mediaview/" + path), null, null, null, null);
                fail(path + " was served");
            } catch (Exception expected) {
                assertTrue(path + ": " + expected, expected instanceof FileNotFoundException
                        || expected.getCause() instanceof FileNotFoundException);
            }
        }
        try {
            // The provider is read-only, so opening for writing throws SecurityException.
            context.getContentResolver().openOutputStream(Uri.parse("content://top.normetix.app.mediaview/x/f.txt"));
            fail("opened for writing");
        } catch (SecurityException expected) {
            // read only
        }
    }

    @Test
    public void callsForAnotherUserOrOutsideTheLimitsAreRefused() throws Exception {
        String id = registerLocal(501, wav(5), false);
        // Each entry breaks one limit: another user, no user, a track of user 13, an index past
        // the only track, empty info bytes, speed 2.5, register with empty key material,
        // registerStream for user 13, and video for user 13's item.
        String[][] refused = {
                {"status", "{\"user\":\"13\"}"},
                {"status", "{}"},
                {"play", "{\"user\":\"12\",\"index\":0,\"tracks\":[{\"uri\":\"normetix-playback://13/501\",\"info\":{\"$bytes\":\"AQ==\"}}]}"},
                {"play", "{\"user\":\"12\",\"index\":1,\"tracks\":[{\"uri\":\"" + id + "\",\"info\":{\"$bytes\":\"AQ==\"}}]}"},
                {"play", "{\"user\":\"12\",\"index\":0,\"tracks\":[{\"uri\":\"" + id + "\",\"info\":{\"$bytes\":\"\"}}]}"},
                {"speed", "{\"user\":\"12\",\"speed\":2.5}"},
                {"register", "{\"user\":\"12\",\"id\":9,\"cipherId\":9,\"size\":5,\"sha\":{\"$bytes\":\"\"},\"key\":{\"$bytes\":\"\"},\"prefix\":{\"$bytes\":\"\"},\"name\":\"a\"}"},
                {"registerStream", "{\"user\":\"13\",\"id\":9,\"cipherId\":9,\"size\":5,\"key\":{\"$bytes\":\"\"},\"prefix\":{\"$bytes\":\"\"},\"url\":\"http://127.0.0.1/\"}"},
                {"video", "{\"user\":\"12\",\"uri\":\"normetix-playback://13/501\"}"},
        };
        for (String[] call : refused) {
            // Arguments are parsed from JSON, where "$bytes" values stand for byte arrays, so the
            // channel's decoding is exercised too.
            DartSide.Reply reply = dart.call(PLAYBACK, call[0], Json.read(call[1]));
            assertEquals(call[0] + " " + call[1], "playback_failed", reply.errorCode);
        }
        // An unknown method is answered as not implemented rather than as an error.
        assertFalse(dart.call(PLAYBACK, "rewind", map("user", "12")).implemented);

        // Registering the same id again with other key material is refused too.
        DartSide.Reply again = dart.call(PLAYBACK, "register", map("user", "12", "id", 501L, "cipherId", 7501L, "size", 80044L,
                "sha", new byte[32], "key", new byte[32], "prefix", PREFIX.clone(), "name", "501.wav"));
        assertEquals("playback_failed", again.errorCode);

        // video starts VideoPlaybackActivity with the item's uri as an extra.
        ok("video", map("user", "12", "uri", id));
        Intent video = shadowOf(activity()).getNextStartedActivity();
        assertEquals(VideoPlaybackActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(id, video.getStringExtra("uri"));
        ok("partyHold", map("user", "12", "hold", true));
        assertTrue(PartyListeningService.isHolding);
        List<String> started = new ArrayList<>();
        // Drains the queue of started services to find the party listening service.
        for (Intent service; (service = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(PartyListeningService.class.getName()));
        // The string "true" does not count as hold true, so the hold ends.
        ok("partyHold", map("user", "12", "hold", "true"));
        assertFalse(PartyListeningService.isHolding);
    }

    @Test
    public void stopEndsTheSessionAndLaterLoadsPlayAgain() throws Exception {
        String id = registerLocal(501, wav(5), false);
        ok("load", map("user", "12", "position", 0, "track", track(id)));
        assertNotNull(status());
        ok("stop", map("user", "12"));
        // status is present while an item is loaded and null once stop has run.
        assertNull(status());
        assertTrue(MediaPlaybackCache.playbackEntries.isEmpty());
        // After stop the keys are gone: the item must be registered again before it loads.
        id = registerLocal(501, wav(5), false);
        ok("load", map("user", "12", "position", 0, "track", track(id)));
        waitFor("loaded after stop", () -> status() != null && ((Number) status().get("duration")).longValue() == 5000);
    }

    @Test
    public void encryptedSourceEndsWhenTheAccountChangesAndRefusesUnregisteredItems() throws Exception {
        String id = registerLocal(501, wav(5), false);
        // A data source built from the factory, as the player would create one.
        DataSource source = new DataSourceFactory(context).createDataSource();
        // Opening the whole item reports 80044, the plaintext length, not the stored length with
        // tags.
        assertEquals(80044L, source.open(new DataSpec(Uri.parse(id))));
        byte[] buffer = new byte[4];
        assertEquals(4, source.read(buffer, 0, 4));
        assertEquals("RIFF", new String(buffer));
        source.close();
        // The second segment is read after the account changed: the read ends instead of serving it.
        assertEquals(80044L - 65536, source.open(new DataSpec(Uri.parse(id), 65536, C.LENGTH_UNSET)));
        saveSession(13, 34);
        assertEquals(C.RESULT_END_OF_INPUT, source.read(buffer, 0, 4));
        source.close();
        try {
            // Id 999 was never registered for user 12, so opening it throws FileNotFoundException.
            new DataSourceFactory(context).createDataSource().open(new DataSpec(Uri.parse("normetix-playback://12/999")));
            fail("an unregistered item opened");
        } catch (FileNotFoundException expected) {
            // not registered
        }
    }
}
