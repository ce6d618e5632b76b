/*
 * Drives the media channels from the Dart side of the harness and plays the host's part by hand.
 * Files are written into a temporary folder and handed out as document URIs. Activities the app
 * starts are found by request code, and their results or permission answers are fed back through
 * Robolectric shadows. Calls that wait on the host go through later, which proves the reply is
 * still pending, and then await, which polls until a worker thread answers; the host step must
 * happen between the two. Synchronous calls go through ok, which fails the test on any error or
 * unimplemented reply.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import console.DartSide;
import console.HostDocuments;
import console.HostMedia;

/**
 * Picked files (top.normetix/media_source), the device library and camera
 * (top.normetix/device_library) and voice recording (top.normetix/voice). The picker, the camera
 * app and the microphone prompt are the host's: their results are delivered as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppHarness {

    private static final String SOURCE = "top.normetix/media_source";
    private static final String LIBRARY = "top.normetix/device_library";
    private static final String VOICE = "top.normetix/voice";

    /**
     * The temporary folder stands for the host's storage; JUnit creates it fresh for each test and
     * deletes it afterwards, so documents never carry over between tests.
     */
    @Rule
    public TemporaryFolder host = new TemporaryFolder();

    /** A file on the host, as a document provider hands it out. */
    private String document(String name, byte[] bytes) throws Exception {
        File file = host.newFile(name);
        Files.write(file.toPath(), bytes);
        // The string form is what the channels take as a uri argument; tests parse it back to a
        // File where they need the path.
        return HostDocuments.uriOf(file).toString();
    }

    /**
     * Writes a black RGB JPEG of exactly the given pixel size, so scaling assertions can rely on
     * the dimensions, such as 3000 by 2000 turning into 750 by 500.
     */
    private String jpeg(String name, int width, int height) throws Exception {
        File file = host.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return HostDocuments.uriOf(file).toString();
    }

    private Object ok(String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.call(channel, method, arguments);
        // The whole reply is the assertion message, so a failing error code or a missing method
        // shows in the test output; the value is returned unchecked and the caller casts it.
        assertTrue(reply.toString(), reply.implemented && !reply.isError());
        return reply.value;
    }

    /** Sends a call that is answered only after the host acts. */
    private AtomicReference<DartSide.Reply> later(String channel, String method, Object arguments) {
        AtomicReference<DartSide.Reply> reply = new AtomicReference<>();
        dart.send(channel, method, arguments, reply::set);
        // One 20 ms settle gives the channel time to answer if it were going to answer at once;
        // the null check after it is what shows the call really waits on the host.
        DartSide.settle(20);
        assertNull(reply.get());
        return reply;
    }

    /** The reply of a call sent with later, once the worker thread answered. */
    private static DartSide.Reply await(AtomicReference<DartSide.Reply> reply) {
        // Polls at most 250 times, 20 ms each, so about five seconds, and stops as soon as the
        // worker thread has stored a reply.
        for (int i = 0; i < 250 && reply.get() == null; i++) {
            DartSide.settle(20);
        }
        assertNotNull(reply.get());
        return reply.get();
    }

    /** The activity the app started for a result under requestCode, as the system saw it. */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started;
        // Activities started earlier under other request codes are taken off the queue and
        // dropped, so an earlier launch does not get in the way of the one looked for.
        do {
            started = shadowOf(activity()).getNextStartedActivityForResult();
        } while (started.requestCode != requestCode);
        return started;
    }

    /** The started activity (picker, camera app) gives its result back. */
    private ShadowActivity.IntentForResult deliver(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // The result reaches the activity as the system would deliver it for this intent; the 50
        // ms settle lets the app's result handler and any reply it sends run before the caller
        // looks.
        shadowOf(activity()).receiveResult(started.intent, resultCode, data);
        DartSide.settle(50);
        return started;
    }

    private void permission(int requestCode, boolean grant, String permission) {
        // The shadow grant or denial comes first, so a later permission check by the app sees the
        // same answer as the dispatched result.
        if (grant) {
            shadowOf(context).grantPermissions(permission);
        } else {
            shadowOf(context).denyPermissions(permission);
        }
        // The extras mirror how the platform reports a permission request, with 0 for granted and
        // -1 for denied as in PackageManager.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1});
        // Dispatching under this who string routes the result to the activity's permission
        // callback with the given request code, not to onActivityResult.
        shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
        DartSide.settle(50);
    }

    @Test
    public void pickedFileIsDescribedAndReadThroughAHandle() throws Exception {
        // "hello picked file" is 17 UTF-8 bytes, the size the pick reply must report.
        String uri = document("note.txt", "hello picked file".getBytes(StandardCharsets.UTF_8));
        AtomicReference<DartSide.Reply> pick = later(SOURCE, "pick", map("images", true));
        // A second pick while the first is pending is refused at once with the busy code rather
        // than queued.
        assertEquals("media_pick_busy", dart.call(SOURCE, "pick", map()).errorCode);
        ShadowActivity.IntentForResult picker = deliver(started(22881), Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        assertEquals("image/*", picker.intent.getType());
        assertEquals(map("uri", uri, "name", "note.txt", "mime", "text/plain", "size", 17L), await(pick).value);

        // Opening at start 6 skips "hello ", so a 6-byte read gives "picked", a 100-byte read only
        // the remaining " file", and a further read an empty array at end of file.
        int handle = (Integer) ok(SOURCE, "open", map("uri", uri, "start", 6));
        assertEquals("picked", new String((byte[]) ok(SOURCE, "read", map("handle", handle, "max", 6)), StandardCharsets.UTF_8));
        assertEquals(" file", new String((byte[]) ok(SOURCE, "read", map("handle", handle, "max", 100)), StandardCharsets.UTF_8));
        assertEquals(0, ((byte[]) ok(SOURCE, "read", map("handle", handle, "max", 100))).length);
        ok(SOURCE, "close", map("handle", handle));
        // After close the handle no longer names an open stream, so reading it fails.
        assertEquals("media_source_failed", dart.call(SOURCE, "read", map("handle", handle, "max", 100)).errorCode);
        assertEquals(17L, ok(SOURCE, "size", map("uri", uri)));

        // A cancelled picker answers the pending call with a null success value, not an error.
        AtomicReference<DartSide.Reply> cancelled = later(SOURCE, "pick", map());
        deliver(started(22881), Activity.RESULT_CANCELED, null);
        assertEquals("ok null", await(cancelled).toString());
    }

    @Test
    public void onlyContentUrisAndNamedDraftsAreAdmitted() throws Exception {
        // A name of this 36-character form in voice-drafts is admitted, while Note.ogg in the same
        // folder is refused below.
        String draftName = "0f8e2a4c-1b2d-4e5f-8a9b-0c1d2e3f4a5b";
        File voice = new File(context.getFilesDir(), "voice-drafts/" + draftName + ".ogg");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        // The three bytes written are reported as size 3 through a plain file URI.
        assertEquals(3L, ok(SOURCE, "size", map("uri", Uri.fromFile(voice).toString())));

        File outside = host.newFile(draftName + ".ogg");
        File wrongName = new File(voice.getParentFile(), "Note.ogg");
        Files.write(wrongName.toPath(), new byte[]{1});
        File asCamera = new File(context.getFilesDir(), "voice-drafts/../camera-drafts/" + draftName + ".ogg");
        // Each refused URI breaks one condition: a file outside the app, a wrong name in the right
        // folder, a path that climbs into camera-drafts, a file URI with a host part, and a
        // non-file scheme.
        for (String refused : new String[]{Uri.fromFile(outside).toString(), Uri.fromFile(wrongName).toString(),
                Uri.fromFile(asCamera).toString(), "file://host" + voice.getPath(), "http://127.0.0.1/a.ogg"}) {
            assertEquals(refused, "media_source_failed", dart.call(SOURCE, "size", map("uri", refused)).errorCode);
        }
        // A negative start offset is refused even for an admitted file.
        assertEquals("media_source_failed", dart.call(SOURCE, "open", map("uri", Uri.fromFile(voice).toString(), "start", -1)).errorCode);
        // staged on a voice draft removes the file, as the next line checks.
        ok(SOURCE, "staged", map("uri", Uri.fromFile(voice).toString()));
        assertFalse(voice.exists());
        // A job name that would climb out of its folder is refused.
        assertEquals("media_source_failed", dart.call(SOURCE, "discardProcessed", map("job", "../x")).errorCode);
        // view answers false for the voice draft's path, which is not under the cache's media-open
        // folder.
        assertFalse((Boolean) ok(SOURCE, "view", map("path", voice.getPath())));
    }

    @Test
    public void photoIsScaledAndVideoMetadataFollowsRotation() throws Exception {
        String photo = jpeg("photo.jpg", 3000, 2000);
        String job = "0f8e2a4c-1b2d-4e5f-8a9b-0c1d2e3f4a5b";
        Map<?, ?> processed = (Map<?, ?>) ok(SOURCE, "processPhoto", map("job", job, "uri", photo));
        // 3000 by 2000 comes back as 750 by 500, a quarter of each side with the 3:2 ratio kept.
        assertEquals(750, processed.get("width"));
        assertEquals(500, processed.get("height"));
        // The reply's path names the cached result, whose length on disk must equal the reported
        // size.
        File cached = new File((String) processed.get("path"));
        assertEquals(cached.length(), processed.get("size"));
        assertTrue(((byte[]) processed.get("thumb")).length > 0);
        // With avatar true the output is square; a second job id keeps this result apart from the
        // first job's file.
        Map<?, ?> square = (Map<?, ?>) ok(SOURCE, "processPhoto", map("job", "1f8e2a4c-1b2d-4e5f-8a9b-0c1d2e3f4a5b", "uri", photo, "avatar", true));
        assertEquals(square.get("width"), square.get("height"));
        // Discarding the first job deletes its cached file.
        ok(SOURCE, "discardProcessed", map("job", job));
        assertFalse(cached.exists());
        assertNotNull(ok(SOURCE, "preview", map("uri", photo)));

        String video = document("clip.mp4", new byte[64]);
        // The shadow retriever answers by data source, so metadata and the frame are registered
        // for the exact URI the channel will open.
        DataSource source = DataSource.toDataSource(context, Uri.parse(video));
        ShadowMediaMetadataRetriever.addMetadata(source, 9, "4200");
        ShadowMediaMetadataRetriever.addMetadata(source, 18, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, 19, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, 24, "90");
        ShadowMediaMetadataRetriever.addScaledFrame(source, 0L, 160, 160,
                android.graphics.Bitmap.createBitmap(160, 90, android.graphics.Bitmap.Config.ARGB_8888));
        Map<?, ?> info = (Map<?, ?>) ok(SOURCE, "metadata", map("uri", video, "video", true));
        // The reply reports 1080 wide and 1920 high, the stored 1920 and 1080 swapped, and 4200 as
        // the duration.
        assertEquals(1080, info.get("width"));
        assertEquals(1920, info.get("height"));
        assertEquals(4200, info.get("duration"));
        assertTrue(((byte[]) info.get("thumb")).length > 0);

        String unreadable = document("song.mp3", new byte[8]);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(context, Uri.parse(unreadable)), new IllegalArgumentException());
        // When the retriever throws, a plain metadata call answers an empty map, while the same
        // call with video true fails.
        assertEquals(map(), ok(SOURCE, "metadata", map("uri", unreadable)));
        assertEquals("media_source_failed", dart.call(SOURCE, "metadata", map("uri", unreadable, "video", true)).errorCode);
    }

    @Test
    public void pickManyCopiesEachPickedFileAndACancelGivesNone() throws Exception {
        AtomicReference<DartSide.Reply> pick = later(LIBRARY, "pickMany", map());
        ClipData clip = new ClipData("picked", new String[]{"*/*"}, new ClipData.Item(Uri.parse(document("a.txt", new byte[]{'a'}))));
        clip.addItem(new ClipData.Item(Uri.parse(document("b.txt", new byte[]{'b', 'b'}))));
        // A file URI in the clip is not a picked document and is left out, so three of the four
        // items come back, in their clip order.
        clip.addItem(new ClipData.Item(Uri.fromFile(host.newFile("skipped.txt"))));
        clip.addItem(new ClipData.Item(Uri.parse(document("c.txt", new byte[]{'c', 'c', 'c'}))));
        Intent data = new Intent();
        data.setClipData(clip);
        deliver(started(22885), Activity.RESULT_OK, data);
        List<?> items = (List<?>) await(pick).value;
        assertEquals(3, items.size());
        for (int i = 0; i < 3; i++) {
            Map<?, ?> item = (Map<?, ?>) items.get(i);
            assertEquals("abc".charAt(i) + ".txt", item.get("name"));
            assertEquals((long) i + 1, item.get("size"));
            // Each item's uri points to a copy held by the app, whose length matches the
            // original's 1, 2 or 3 bytes.
            File copy = new File(Uri.parse((String) item.get("uri")).getPath());
            assertEquals(i + 1, Files.readAllBytes(copy.toPath()).length);
        }

        AtomicReference<DartSide.Reply> cancelled = later(LIBRARY, "pickMany", map());
        deliver(started(22885), Activity.RESULT_CANCELED, null);
        // A cancel gives an empty list rather than null.
        assertEquals(List.of(), await(cancelled).value);
    }

    @Test
    public void libraryListsTheDevicesMediaNewestFirstAndThumbnailsFitTheSize() throws Exception {
        // Each file goes into the host's media with a date; the reply shows that date times 1000,
        // so 3000 becomes 3000000.
        String beach = HostMedia.add(new File(Uri.parse(jpeg("beach.jpg", 300, 200)).getPath()), 1000L).toString();
        String clip = HostMedia.add(new File(Uri.parse(document("clip.mp4", new byte[64])).getPath()), 2000L).toString();
        String cat = HostMedia.add(new File(Uri.parse(jpeg("cat.jpg", 40, 30)).getPath()), 3000L).toString();
        String song = HostMedia.add(new File(Uri.parse(document("song.mp3", new byte[8])).getPath()), 1500L).toString();
        // visual true lists the two pictures and the video but not the mp3, newest first: cat at
        // 3000, clip at 2000, beach at 1000.
        List<?> visual = (List<?>) ok(LIBRARY, "library", map("visual", true));
        assertEquals(3, visual.size());
        assertEquals(map("uri", cat, "name", "cat.jpg", "mime", "image/jpeg", "size", new File(host.getRoot(), "cat.jpg").length(), "date", 3000000L), visual.get(0));
        assertEquals(List.of(clip, beach), List.of(((Map<?, ?>) visual.get(1)).get("uri"), ((Map<?, ?>) visual.get(2)).get("uri")));
        // Offset 1 with limit 1 leaves only the second entry, and offset 3 runs past all three.
        assertEquals(List.of(visual.get(1)), ok(LIBRARY, "library", map("visual", true, "offset", 1, "limit", 1)));
        assertEquals(List.of(), ok(LIBRARY, "library", map("visual", true, "offset", 3)));
        List<?> audio = (List<?>) ok(LIBRARY, "library", map("visual", false));
        assertEquals(List.of(map("uri", song, "name", "song.mp3", "mime", "audio/mpeg", "size", 8L, "date", 1500000L)), audio);

        // The 300 by 200 photo fits a 64 square as 64 by 42, the height being 200 * 64 / 300 =
        // 42.67 cut down.
        byte[] thumb = (byte[]) ok(LIBRARY, "thumbnail", map("uri", beach, "size", 64));
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(List.of(64, 42), List.of(picture.getWidth(), picture.getHeight()));
        // A file URI to the same picture is not a library item, so its thumbnail is refused.
        assertEquals("device_library_failed", dart.call(LIBRARY, "thumbnail", map("uri", Uri.fromFile(new File(host.getRoot(), "beach.jpg")).toString())).errorCode);
    }

    @Test
    public void cameraAsksForThePermissionAndGivesThePhotoOrNull() throws Exception {
        AtomicReference<DartSide.Reply> denied = later(LIBRARY, "camera", map());
        permission(22883, false, "android.permission.CAMERA");
        // The reply is read without await because the permission dispatch and its settle already
        // answered the call.
        assertEquals(map("denied", true), denied.get().value);

        AtomicReference<DartSide.Reply> taken = later(LIBRARY, "camera", map());
        // While the first camera call waits on the permission, a second one is refused as busy.
        assertEquals("device_library_busy", dart.call(LIBRARY, "camera", map()).errorCode);
        permission(22883, true, "android.permission.CAMERA");
        // After the grant the camera app is started under its own request code, with an output URI
        // the app created.
        ShadowActivity.IntentForResult camera = started(22884);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera app and writes four bytes to that output.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        deliver(camera, Activity.RESULT_OK, null);
        Map<?, ?> photo = (Map<?, ?>) await(taken).value;
        assertEquals("image/jpeg", photo.get("mime"));
        assertEquals(4L, photo.get("size"));
        // The photo's uri is also accepted by media_source.
        assertEquals(4L, ok(SOURCE, "size", map("uri", photo.get("uri"))));

        // The permission is already granted, so the camera starts with no prompt before it.
        AtomicReference<DartSide.Reply> empty = later(LIBRARY, "camera", map());
        ShadowActivity.IntentForResult emptyCamera = started(22884);
        Uri emptyOutput = emptyCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera reports success but wrote nothing, so the call answers null and the empty
        // draft file is deleted.
        deliver(emptyCamera, Activity.RESULT_OK, null);
        assertEquals("ok null", await(empty).toString());
        assertFalse(new File(context.getFilesDir(), "camera-drafts/" + emptyOutput.getLastPathSegment()).exists());
        assertEquals("denied", ok(LIBRARY, "access", map()));
    }

    @Test
    public void recordingWaitsForTheMicrophoneAndStopEndsIt() {
        AtomicReference<DartSide.Reply> denied = later(VOICE, "record", map("language", "fa"));
        // A pending record blocks a second one with voice_busy until it is answered.
        assertEquals("voice_busy", dart.call(VOICE, "record", map()).errorCode);
        permission(22882, false, "android.permission.RECORD_AUDIO");
        assertEquals("voice_permission", denied.get().errorCode);

        AtomicReference<DartSide.Reply> recording = later(VOICE, "record", map("language", "de"));
        permission(22882, true, "android.permission.RECORD_AUDIO");
        // After the grant the recording runs, and the call stays unanswered until stop.
        assertNull(recording.get());
        ok(VOICE, "stop", null);
        Map<?, ?> draft = (Map<?, ?>) recording.get().value;
        assertEquals("en", draft.get("language"));
        assertEquals("audio/ogg", draft.get("mime"));
        // The draft is an .ogg in voice-drafts with a 36-character name of lowercase hex digits
        // and dashes.
        assertTrue(((String) draft.get("uri")).matches("file:///.*/voice-drafts/[0-9a-f-]{36}\\.ogg"));

        AtomicReference<DartSide.Reply> left = later(VOICE, "record", map("language", "ps"));
        // Leaving the app while recording ends it and answers the call with the draft, carrying
        // the requested language ps.
        app.pause().stop();
        assertEquals("ps", ((Map<?, ?>) left.get().value).get("language"));
        app.restart().resume();
        AtomicReference<DartSide.Reply> cancelled = later(VOICE, "record", map());
        // cancel answers the pending record with null instead of a draft.
        ok(VOICE, "cancel", null);
        assertEquals("ok null", await(cancelled).toString());
    }
}
