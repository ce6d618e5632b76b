/*
 * Serves media requests that arrive on a message channel by opening, inspecting and re-encoding
 * files named by URIs. Incoming strings pass through toUri, which admits content URIs and only
 * draft files inside two app directories; the resulting URI then feeds open, loadInfo, cachedInfo,
 * thumbnailBytes or delete. open keeps byte streams alive in the shared sources map under rising
 * integer ids until closeSource removes them. cachedInfo writes a downscaled,
 * orientation-corrected JPEG to the cache through writeScaledImage and reports its size and a tiny
 * thumbnail. shutdown detaches the channel, cancels the pending task and drains the single-thread
 * executor.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.Job;

import top.normetix.client.MainActivity;

public final class MediaSourceHandler {

    /**
     * Work in progress that shutdown cancels with a null argument and then drops, so it is never
     * cancelled twice.
     */
    public Job task;

    public final Context context;
    public final Activity activity;
    public final ChannelWrapper channel;
    public final Handler mainHandler;
    /**
     * One worker thread with a bounded queue of 16, so queued jobs run strictly one after another
     * in submission order.
     */
    public final ThreadPoolExecutor executor;
    /**
     * Maps each id returned by open to a KeyValuePair of the ParcelFileDescriptor (key) and the
     * FileInputStream reading it (value); closeSource is the only place entries leave.
     */
    public final HashMap sources;
    /**
     * Starts at 1, so an id of 0 is never handed out by open.
     */
    public final AtomicInteger nextId;
    /**
     * The pick call that waits for the document picker's result under request code 22881, or null.
     */
    public MethodResult pendingPick;

    // Constructor
    public MediaSourceHandler(Context context, BinaryMessenger messenger, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        this.channel = new ChannelWrapper(messenger, "top.normetix/media_source");
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(16));
        this.sources = new HashMap();
        this.nextId = new AtomicInteger(1);
        // Registered last, after every field is set, so no message can reach a half-built handler.
        this.channel.setMessageHandler(new TaggedHandler(9, this));
    }

    // Helper functions
    public static void requireUuid(String str) {
        if (str != null) {
            Pattern pattern = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
            if (pattern.matcher(str).matches()) {
                return;
            }
            Checks.requireFailed("Failed requirement.");
        } else {
            Checks.requireFailed("Required value was null.");
        }
    }

    /**
     * Returns the trimmed value stored under key, or an empty string when the retriever has none,
     * so callers can parse it without null checks.
     */
    public static final String metadataOf(MediaMetadataRetriever retriever, int key) {
        String stored = retriever.extractMetadata(key);
        String trimmed = null;
        if (stored != null) {
            trimmed = StringUtils.trim(stored).toString();
        }
        return trimmed != null ? trimmed : "";
    }
    /**
     * The channel handler is cleared first so no new requests arrive while the rest is torn down.
     */
    public final void shutdown() {
        this.channel.setMessageHandler(null);
        if (this.task != null) {
            this.task.cancel(null);
        }
        this.task = null;
        // Queued behind any jobs already waiting; shutdown() then lets those queued jobs finish
        // but refuses new ones.
        this.executor.execute(new ShutdownTask(5, this));
        this.executor.shutdown();
    }
    /**
     * An unknown or already closed id is a no-op.
     */
    public final void closeSource(int id) {
        // Removing before closing means the id is gone even if a close call fails.
        KeyValuePair source = (KeyValuePair) sources.remove(Integer.valueOf(id));
        if (source != null) {
            ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source.first;
            FileInputStream inputStream = (FileInputStream) source.second;

            // The stream is closed before the descriptor it reads from, and each failure is
            // swallowed so the second close still runs.
            try {
                inputStream.close();
            } catch (Throwable e) {
                // ignore
            }

            try {
                descriptor.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }
    /**
     * Gives file URIs a direct read-only open of their path and sends every other scheme through
     * the content resolver in "r" mode.
     */
    public final ParcelFileDescriptor openDescriptor(Uri uri) {
        try {
            if (Objects2.equal(uri.getScheme(), "file")) {
                String path = uri.getPath();
                File resource = null;
                if (path != null) {
                    resource = new File(path);
                } else {
                    Checks.requireFailed("Required value was null.");
                    return null;
                }
                return ParcelFileDescriptor.open(resource, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                ContentResolver resolver = this.context.getContentResolver();
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
                ParcelFileDescriptor verified = null;
                if (descriptor != null) {
                    verified = descriptor;
                } else {
                    Checks.fail("Required value was null.");
                }
                return verified;
            }
        } catch (IOException e) {
            // Lets the checked IOException leave this method without a throws clause.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public final Map loadInfo(boolean fullInfo, Uri uri) throws IOException {
        Map result;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            Bitmap frame;
            retriever.setDataSource(this.context, uri);
            Object durationSource = metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            Long maybeDuration = NumberParser.parseLongOrNull((String) durationSource);

            // The parsed long is clamped into 0..Integer.MAX_VALUE before the int cast, so a
            // negative value becomes 0 and an oversized one cannot wrap; an unparsable or empty
            // value also yields 0.
            int duration = maybeDuration != null ? (int)Support.clampLong(maybeDuration, 0, Integer.MAX_VALUE) : 0;

            if (!fullInfo) {
                // Title and performer are cut to 128 characters each.
                Object title = StringUtils.truncate(128, metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE));

                Object performer = metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // A blank value under key 2 falls back to the value under key 13.
                if (StringUtils.isBlank((CharSequence)performer)) {
                    performer = metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }

                int limit = 128;

                String limitedPerformer = StringUtils.truncate(limit, (String)performer);

                result = MapBuilder.mapOf(
                        new KeyValuePair("duration", duration),
                        new KeyValuePair("title", title),
                        new KeyValuePair("performer", limitedPerformer));
            } else {
                Object videoWidth = NumberParser.parseInt(metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int width = videoWidth != null ? ((Number)videoWidth).intValue() : 0;

                Object videoHeight = NumberParser.parseInt(metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int height = videoHeight != null ? ((Number)videoHeight).intValue() : 0;

                // Missing or unparsable sizes count as 0 and so fail here.
                if (width <= 0 || height <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                videoWidth = NumberParser.parseInt(metadataOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int orientation = videoWidth != null ? ((Number)videoWidth).intValue() : 0;

                try {
                    frame = null;
                    // Newer platforms get a frame already scaled to fit 160x160; older ones
                    // extract a full-size frame only when width times height stays within 8847360,
                    // otherwise no preview is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        frame = retriever.getScaledFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 160, 160);
                    } else {
                        long pixels = width * (long)height;
                        if (pixels <= 8847360L) {
                            frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        }
                    }
                } catch (Throwable e) {
                    frame = null;
                }

                byte[] thumbnail;
                if (frame == null) {
                    thumbnail = new byte[]{};
                } else {
                    try {
                        // Scales the longest side to 40 pixels, e.g. a 160x90 frame gives factor
                        // 0.25 and a 40x22 preview; Math.max(1, …) keeps a very thin frame from
                        // collapsing to zero width or height.
                        float factor = 40.0f / (float) Math.max(frame.getWidth(), frame.getHeight());
                        Bitmap thumb = Bitmap.createScaledBitmap(frame,
                                Math.max(1, (int)(frame.getWidth() * factor)),
                                Math.max(1, (int)(frame.getHeight() * factor)),
                                true);
                        try {
                            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                                 thumb.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);

                                 thumbnail = outputStream.toByteArray();
                            }
                        } finally {
                            // createScaledBitmap may hand back the frame itself, so thumb is
                            // recycled only when it is a separate bitmap, and the outer finally
                            // recycles the frame exactly once.
                            if (thumb != frame) {
                                thumb.recycle();
                            }
                        }
                    } finally {
                        frame.recycle();
                    }
                }

                // Reported dimensions follow display orientation: a 1920x1080 stream with 90
                // becomes width 1080, height 1920; the swap happens after the preview, which keeps
                // stored orientation.
                if (orientation == 90 || orientation == 270) {
                    int swap = width;
                    width = height;
                    height = swap;
                }

                result = MapBuilder.mapOf(
                        new KeyValuePair("width", width),
                        new KeyValuePair("height", height),
                        new KeyValuePair("duration", duration),
                        new KeyValuePair("thumb", thumbnail));
            }
        } catch (Exception e) {
            // In the short mode every error, including an unreadable source, is reported as the
            // empty value rather than thrown.
            if (fullInfo) {
                throw e;
            }

            result = EmptyValue.INSTANCE;
        } finally {
            // Runs on every path so the retriever's native resources are freed.
            retriever.release();
        }

        return result;
    }

    /**
     * Returns a new id for a read stream positioned size bytes into the source; size must be zero
     * or more and at most 8 sources may be open at once.
     */
    public final int open(Uri uri, long size) throws IOException {
        if (size < 0) {
            Checks.requireFailed("Failed requirement.");
            return 0;
        }
        // The capacity check comes before opening, so a rejected call leaves no descriptor behind.
        if (sources.size() < 8) {
            ParcelFileDescriptor descriptor = openDescriptor(uri);

            try {
                FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor());
                if (size > 0) {
                    stream.getChannel().position(size);
                }

                int key = nextId.getAndIncrement();
                sources.put(key, new KeyValuePair(descriptor, stream));
                return key;
            } catch (Exception e) {
                // If positioning fails, the descriptor is closed before the error is rethrown, so
                // nothing is registered for it.
                descriptor.close();
                throw e;
            }
        } else {
            Checks.fail("Too many open sources");
            return 0;
        }
    }

    /**
     * Reads the EXIF orientation through the content resolver, with missing tags treated as
     * normal; any failure to open or parse returns 1.
     */
    public final int orientation(Uri uri) {
        Throwable error = null;
        Integer orientation = null;

        try {
            ParcelFileDescriptor descriptor = this.context.getContentResolver().openFileDescriptor(uri, "r");

            try {
                ExifInterface exifInfo = new ExifInterface(descriptor.getFileDescriptor());
                orientation = exifInfo.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                descriptor.close();
            }
        } catch (Throwable e) {
            error = e;
        }

        return error == null ? orientation : ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Decodes the image at uri twice, first for bounds only and then subsampled, corrects EXIF
     * orientation, optionally crops to a centered square, and writes a JPEG to file.
     */
    public final void writeScaledImage(Uri uri, File file, boolean isVideoThumb, boolean isHighQuality) throws IOException {
        // The longest side is capped at 1280, or 2560 for high-quality non-square output; square
        // output keeps 1280.
        int maxSide = 1280;
        if (!isVideoThumb && isHighQuality) {
            maxSide = 2560;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds pass consumes its stream, so the real decode reopens the URI.
        InputStream stream = this.context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(stream, null, bounds);
        } catch (Throwable e) {
            CoreUtil.close(stream, e);
            throw e;
        }
        CoreUtil.close(stream, null);

        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            int sampleSize = 1;
            if (isVideoThumb) {
                // Square mode doubles the sample size while the shorter side still stays at or
                // above maxSide after halving again, e.g. a 4000x3000 source with maxSide 1280:
                // 3000/2 = 1500 keeps 2, 3000/4 = 750 stops, so it decodes at about 2000x1500; a
                // shorter side under 2560 keeps 1.
                while (true) {
                    int min = Math.min(bounds.outWidth, bounds.outHeight);
                    int next = sampleSize * 2;
                    if ((min / next) < maxSide) {
                        break;
                    }
                    sampleSize = next;
                }
            } else {
                // Otherwise the size doubles until the longest decoded side fits, e.g. 4000x3000
                // with maxSide 1280: 4000, then 2000, then 1000 fits, giving sample size 4.
                while (true) {
                    int larger = Math.max(bounds.outWidth / sampleSize, bounds.outHeight / sampleSize);
                    if (larger <= maxSide) {
                        break;
                    }
                    sampleSize *= 2;
                }
            }

            ActivityManager manager = this.context.getSystemService(ActivityManager.class);
            boolean lowRam = manager.isLowRamDevice();

            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize;
            // Low-RAM devices decode at 2 bytes per pixel instead of 4.
            decode.inPreferredConfig = lowRam ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

            InputStream decodeStream = this.context.getContentResolver().openInputStream(uri);

            Bitmap image = null;

            final Bitmap rotated1;
            try {
                image = BitmapFactory.decodeStream(decodeStream, null, decode);
            } catch (Throwable e) {
                CoreUtil.close(decodeStream, e);
                throw e;
            }
            CoreUtil.close(decodeStream, null);

            if (image == null) {
                Checks.fail("Required value was null.");
                return;
            }

            try {
                Matrix matrix = new Matrix();
                // Flips are mirror scales, rotations are turns, and transpose and transverse
                // combine a turn with a horizontal mirror applied after it.
                switch (orientation(uri)) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;

                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1f, 1f);
                        break;

                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setScale(1f, -1f);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90f);
                        break;

                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90f);
                        matrix.postScale(-1f, 1f);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180f);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270f);
                        break;

                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(270f);
                        matrix.postScale(-1f, 1f);
                        break;
                }
                if (!matrix.isIdentity()) {
                    rotated1 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    // The source is recycled only when a new bitmap came back, and the same rule
                    // holds for the crop and resize steps below.
                    if (!rotated1.equals(image)) {
                        image.recycle();
                    }
                    image = rotated1;
                }
                if (isVideoThumb && image.getWidth() != image.getHeight()) {
                    int size = Math.min(image.getWidth(), image.getHeight());
                    // Centers the square on the longer axis, e.g. 2000x1500 gives size 1500 with x
                    // offset 250 and y offset 0.
                    Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - size) / 2, (image.getHeight() - size) / 2, size, size);
                    if (!cropped.equals(image)) {
                        image.recycle();
                    }
                    image = cropped;
                }
                // After cropping the image is square, so checking width is enough before scaling
                // both sides down to maxSide.
                if (isVideoThumb && image.getWidth() > maxSide) {
                    Bitmap resized = Bitmap.createScaledBitmap(image, maxSide, maxSide, true);
                    if (!resized.equals(image)) {
                        image.recycle();
                    }
                    image = resized;
                }
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // Standard non-square output uses quality 80; high-quality or square output
                    // uses 90. A false return from compress is turned into an exception.
                    if (!image.compress(Bitmap.CompressFormat.JPEG, !isHighQuality && !isVideoThumb ? 80 : 90, output)) {
                        throw new IllegalStateException("Check failed.");
                    }
                } catch (Throwable e) {
                    // The output stream is closed before the error is rethrown; on success it is
                    // closed below.
                    CoreUtil.close(output, e);
                    throw e;
                }
                output.close();
            } finally {
                // Recycles whichever bitmap image holds last, since every earlier one was recycled
                // when it was replaced.
                image.recycle();
            }
        } else {
            Checks.fail("Invalid image");
        }
    }

    /**
     * Returns a JPEG at quality 80 whose longest side is at most 512 after power-of-two
     * subsampling, or null when the data cannot be decoded.
     */
    public final byte[] thumbnailBytes(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream stream = this.context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(stream, null, bounds);
        } catch (Throwable e) {
            CoreUtil.close(stream, e);
            throw e;
        }
        CoreUtil.close(stream, null);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (true) {
            // For example 3000x2000: 3000, then 1500, then 750, then 375 fits, giving sample size
            // 8.
            int larger = Math.max(bounds.outWidth / sampleSize, bounds.outHeight / sampleSize);
            if (larger <= 512) {
                break;
            }
            sampleSize *= 2;
        }
        Bitmap image;
        InputStream decodeStream = this.context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            image = BitmapFactory.decodeStream(decodeStream, null, options);
        } catch (Throwable e) {
            CoreUtil.close(decodeStream, e);
            throw e;
        }
        CoreUtil.close(decodeStream, null);
        if (image == null) {
            return null;
        }
        try {
            Matrix matrix = new Matrix();
            int orientation = orientation(uri);
            // Only turns are applied: 3 rotates 180, 5 and 6 rotate 90, 7 and 8 rotate 270, and
            // any other value leaves the image as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.setRotate(180.0f);
            } else if ((orientation == ExifInterface.ORIENTATION_TRANSPOSE) || (orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
                matrix.setRotate(90.0f);
            } else if ((orientation == ExifInterface.ORIENTATION_TRANSVERSE) || (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                matrix.setRotate(270.0f);
            }
            if (!matrix.isIdentity()) {
                Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                if (!rotated.equals(image)) {
                    image.recycle();
                }
                image = rotated;
            }
            byte[] bytesCopy;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 80, output);
                bytesCopy = output.toByteArray();
            } catch (Throwable e) {
                CoreUtil.close(output, e);
                throw e;
            }
            output.close();
            return bytesCopy;
        } finally {
            image.recycle();
        }
    }

    /**
     * Builds a processed JPEG for name in the cache directory if it is missing or empty, then
     * returns its path, width, height, byte size and a 40-pixel preview.
     */
    public final Map cachedInfo(String name, Uri sourceUri, boolean isHighQuality, boolean isVideoInfo) throws IOException {
        File cacheFile = new File(this.context.getCacheDir(), "media-source-".concat(name));
        if (!cacheFile.isFile() || cacheFile.length() == 0) {
            // Writing goes to a temporary file that is renamed into place, so the cache name only
            // ever holds a fully written image; the finally delete removes leftovers on failure
            // and does nothing after a successful rename.
            File tempFile = new File(this.context.getCacheDir(), StringConcat.of("media-source-", name, ".tmp"));
            try {
                writeScaledImage(sourceUri, tempFile, isVideoInfo, isHighQuality);
                if (!tempFile.renameTo(cacheFile)) {
                    throw new IllegalStateException("Check failed.");
                }
            } finally {
                tempFile.delete();
            }
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheFile.getPath(), bounds);
        // A cached file that no longer decodes is reported as invalid rather than regenerated.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Checks.fail("Invalid image");
            return null;
        }
        KeyValuePair pathEntry = new KeyValuePair("path", cacheFile.getPath());
        KeyValuePair widthEntry = new KeyValuePair("width", bounds.outWidth);
        KeyValuePair heightEntry = new KeyValuePair("height", bounds.outHeight);
        KeyValuePair sizeEntry = new KeyValuePair("size", cacheFile.length());

        BitmapFactory.Options thumbBounds = new BitmapFactory.Options();
        thumbBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheFile.getPath(), thumbBounds);
        int sampleSize = 1;
        // Brings the longest side to 80 or less, e.g. 1280x960 halves four times to sample size
        // 16, decoding about 80x60, which the step below scales by 0.5 to 40x30.
        while (true) {
            int larger = Math.max(thumbBounds.outWidth / sampleSize, thumbBounds.outHeight / sampleSize);
            if (larger <= 80) {
                break;
            }
            sampleSize *= 2;
        }
        String path = cacheFile.getPath();
        BitmapFactory.Options inSampleSize = new BitmapFactory.Options();
        inSampleSize.inSampleSize = sampleSize;
        Bitmap thumb = BitmapFactory.decodeFile(path, inSampleSize);
        if (thumb == null) {
            Checks.fail("Required value was null.");
            return null;
        }
        float factor = 40.0f / (float) Math.max(thumb.getWidth(), thumb.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(thumb,
                Math.max(1, (int)(thumb.getWidth() * factor)),
                Math.max(1, (int)(thumb.getHeight() * factor)),
                true);
        byte[] bytes;
        try {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 50, output);

                bytes = output.toByteArray();
            }
        } finally {
            // The scaled copy is recycled only if it is a distinct bitmap, and the decoded one
            // always is.
            if (!scaled.equals(thumb)) {
                scaled.recycle();
            }
            thumb.recycle();
        }

        return MapBuilder.mapOf(pathEntry, widthEntry, heightEntry, sizeEntry, new KeyValuePair("thumb", bytes));
    }
    /**
     * File URIs delete the file itself; any other URI only gives up its persisted permission with
     * flag value 1, and failures there, such as no permission being held, are ignored.
     */
    public final void delete(Uri uri) {
        if (Objects2.equal(uri.getScheme(), "file")) {
            Object path = uri.getPath();
            if (path != null) {
            } else {
                Checks.requireFailed("Required value was null.");
                return;
            }
            new File((String)path).delete();
            return;
        }
        ContentResolver resolver = this.context.getContentResolver();
        try {
            resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Turns a token into a URI the other methods may use: content URIs pass unchanged, and file
     * URIs are admitted only for named draft files; anything else goes to requireFailed.
     */
    public final Uri toUri(String token) throws IOException {
        if (token == null) {
            Checks.requireFailed("Required value was null.");
            return null;
        }
        Uri uri = Uri.parse(token);
        if (Objects2.equal(uri.getScheme(), "file")) {
            String authority = uri.getAuthority();
            // A file URI with an authority, query or fragment is rejected outright.
            if ((authority == null || authority.length() == 0) && (uri.getQuery() == null) && (uri.getFragment() == null)) {
                String path = uri.getPath();
                if (path != null) {
                } else {
                    Checks.requireFailed("Required value was null.");
                    return null;
                }
                // Canonicalizing resolves ".." and symbolic links, so a path like
                // voice-drafts/../camera-drafts/<name>.jpg is judged as a file in camera-drafts
                // and not by its literal text.
                File file = new File((String)path).getCanonicalFile();
                File voiceDraftsDir = new File(this.context.getFilesDir(), "voice-drafts").getCanonicalFile();
                File cameraDraftsDir = new File(this.context.getFilesDir(), "camera-drafts").getCanonicalFile();
                // The canonical parent must equal the directory exactly, so files in nested
                // subfolders are refused.
                if (Objects2.equal(file.getCanonicalFile().getParentFile(), voiceDraftsDir)) {
                    Object fileName = file.getName();
                    // Names must be 36 characters of lowercase hex or hyphens followed by .ogg or
                    // .m4a; a voice-drafts name that fails falls through to the camera check,
                    // which then fails because the parent differs.
                    Pattern pattern = Pattern.compile("^[0-9a-f-]{36}\\.(ogg|m4a)$");
                    Matcher matcher = pattern.matcher((CharSequence)fileName);
                    if (matcher.matches()) {
                        return Uri.fromFile(file);
                    }
                }
                if (Objects2.equal(file.getCanonicalFile().getParentFile(), cameraDraftsDir)) {
                    Object fileName = file.getName();
                    // Camera drafts use the same 36-character stem but must end in .jpg.
                    Pattern pattern = Pattern.compile("^[0-9a-f-]{36}\\.jpg$");
                    Matcher matcher = pattern.matcher((CharSequence)fileName);
                    if (matcher.matches()) {
                        return Uri.fromFile(file);
                    } else {
                        Checks.requireFailed("Failed requirement.");
                        return null;
                    }
                } else {
                    Checks.requireFailed("Failed requirement.");
                    return null;
                }
            } else {
                Checks.requireFailed("Failed requirement.");
                return null;
            }
        }
        if (!Objects2.equal(uri.getScheme(), "content")) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        return uri;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
