/*
 * Serves the channel top.normetix/device_library: the state of the media read permissions and the
 * request for them, photos taken by the camera app into files/camera-drafts, several files picked
 * at once (copied by UriCopyTask) and the device's media list and thumbnails (loadMedia). Slow work
 * runs on one worker thread and answers on the main thread. The pending fields hold the call that
 * waits for an activity or permission result until MainActivity answers and clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import top.normetix.client.MainActivity;

public final class MediaLibrary {

    public final Context context;
    public final Activity activity;
    public final ChannelWrapper channel;
    /** Replies are posted through this main-thread Handler. */
    public final Handler mainHandler;
    /** One worker thread with a bounded queue of 16; a full queue refuses new work. */
    public final ThreadPoolExecutor executor;
    /** The camera call paired with the draft file the camera app writes, until result 22884. */
    public KeyValuePair pendingCameraCapture;
    /** The pickMany call, until activity result 22885. */
    public MethodResult pickCall;
    /** The requestAccess call paired with its visual flag, until permission result 22882. */
    public KeyValuePair pendingAccessRequest;
    /** The camera call that waits for the camera permission, permission result 22883. */
    public MethodResult pendingMediaPermission;

    public MediaLibrary(Context context, BinaryMessenger messenger, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        this.channel = new ChannelWrapper(messenger, "top.normetix/device_library");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(16));
        this.channel.setMessageHandler(new FrameHandler(13, this));
    }

    /**
     * The read permissions for photos and videos (visual) or for audio. Android 13 split them by
     * media type, Android 14 added partial photo access, and older systems have one storage
     * permission.
     */
    public static String[] permissionsFor(boolean visual) {
        if (Build.VERSION.SDK_INT >= 34 && visual) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return visual
                    ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                    : new String[]{"android.permission.READ_MEDIA_AUDIO"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    public final boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "granted" when every read permission is held, "limited" when only the user's selection of
     * photos may be read (Android 14), otherwise "denied".
     */
    public final String accessState(boolean visual) {
        boolean granted = true;
        for (String permission : permissionsFor(visual)) {
            if (!permission.equals("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") && !hasPermission(permission)) {
                granted = false;
            }
        }
        if (granted) {
            return "granted";
        }
        if (Build.VERSION.SDK_INT >= 34 && visual && hasPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            return "limited";
        }
        return "denied";
    }

    /**
     * Asks the camera app for a photo written into a new draft file, files/camera-drafts/<uuid>.jpg,
     * shared with it through the FileProvider. The result arrives under request code 22884; with
     * no camera app the call gets null at once.
     */
    public final void openCamera(MethodResult result) {
        File dir = new File(context.getFilesDir(), "camera-drafts");
        dir.mkdirs();
        File photo = new File(dir, UUID.randomUUID() + ".jpg");
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        pendingCameraCapture = new KeyValuePair(result, photo);
        try {
            activity.startActivityForResult(intent, 22884);
        } catch (ActivityNotFoundException e) {
            pendingCameraCapture = null;
            result.success(null);
        }
    }

    /**
     * Runs on the worker thread for "library" and "thumbnail". library lists the device's photos
     * and videos (visual) or audio, newest first, from offset (0) for at most limit (100) items;
     * thumbnail gives a JPEG of at most size (256) pixels a side for a content uri.
     */
    public static Object loadMedia(MethodCall call, MediaLibrary library, boolean visual) throws Exception {
        ContentResolver resolver = library.context.getContentResolver();
        if (call.method.equals("thumbnail")) {
            Uri uri = Uri.parse((String) call.argument("uri"));
            if (!Objects2.equal(uri.getScheme(), "content")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Number size = call.argument("size");
            int side = size != null ? size.intValue() : 256;
            Bitmap thumb;
            if (Build.VERSION.SDK_INT >= 29) {
                thumb = resolver.loadThumbnail(uri, new Size(side, side), null);
            } else {
                String mime = resolver.getType(uri);
                long id = ContentUris.parseId(uri);
                thumb = mime != null && mime.startsWith("video/")
                        ? MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null)
                        : MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            if (thumb == null) {
                return null;
            }
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, output);
                return output.toByteArray();
            } finally {
                thumb.recycle();
            }
        }
        Number offsetArg = call.argument("offset");
        Number limitArg = call.argument("limit");
        int offset = offsetArg != null ? offsetArg.intValue() : 0;
        int limit = limitArg != null ? limitArg.intValue() : 100;
        ArrayList items = new ArrayList();
        // media_type 1 is an image, 2 audio and 3 a video.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "media_type", "_display_name", "mime_type", "_size", "date_modified"},
                visual ? "media_type IN (1, 3)" : "media_type = 2", null, "date_modified DESC");
        if (cursor == null) {
            return items;
        }
        try {
            if (offset < 0 || !cursor.moveToPosition(offset)) {
                return items;
            }
            do {
                int type = cursor.getInt(1);
                Uri collection = type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                items.add(MapBuilder.mapOf(
                        new KeyValuePair("uri", ContentUris.withAppendedId(collection, cursor.getLong(0)).toString()),
                        new KeyValuePair("name", cursor.isNull(2) ? "file" : cursor.getString(2)),
                        new KeyValuePair("mime", cursor.isNull(3) ? "" : cursor.getString(3)),
                        new KeyValuePair("size", cursor.getLong(4)),
                        new KeyValuePair("date", cursor.getLong(5) * 1000L)));
            } while (items.size() < limit && cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return items;
    }
}
