/*
 * Stand-in for the phone's media store (the system's provider under content://media): a table of
 * the device's media files, as the system lists them, kept in an in-memory SQLite database, so the
 * app's own queries (selection, order) run on it as they would on the system's. The console's
 * "media" line puts a file of this machine into it (add); what the app inserts (a saved QR image)
 * gets a file under the shared storage's relative_path. A thumbnail asked for with
 * ContentResolver.EXTRA_SIZE is a JPEG of at most that size, of the picture or of a video's first
 * frame (what the device's media decoder reads from the file: the console's "decoder" line).
 * Stands installs it before the app starts.
 */
package console;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Locale;

public final class HostMedia extends ContentProvider {

    private SQLiteDatabase table;

    /**
     * Lists a file of this machine as the system's media scanner would: its media type from its
     * MIME type (1 image, 2 audio, 3 video), its name, size and date (seconds), its title (the name
     * less its extension) and title_key (the title in lower case); a file in a folder named Ringtones
     * is a ringtone. Returns its uri.
     */
    public static Uri add(File file, long dateSeconds) {
        String name = file.getName();
        String mime = URLConnection.guessContentTypeFromName(name);
        int type = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
        if (type == 0 || !file.isFile()) {
            throw new IllegalArgumentException("not a media file: " + file);
        }
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("date_modified", dateSeconds);
        values.put("_data", file.getAbsolutePath());
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("is_ringtone", file.getParentFile() != null && file.getParentFile().getName().equals("Ringtones") ? 1 : 0);
        Uri collection = type == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == 2 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /** The media type of a collection uri (images, audio, video), or 0 for the files of every type. */
    private static int typeOf(Uri uri) {
        String collection = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        return collection.equals("images") ? 1 : collection.equals("audio") ? 2 : collection.equals("video") ? 3 : 0;
    }

    /** The rows a uri names: its collection's, and one row when it ends with an id. */
    private static String where(Uri uri, String selection) {
        String where = "(?1 = '0' OR media_type = ?1) AND (?2 = '' OR _id = ?2)";
        return selection != null ? where + " AND (" + selection + ")" : where;
    }

    /** The values of where's two parameters, then the caller's. */
    private static String[] arguments(Uri uri, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        String id = last != null && last.matches("\\d+") ? last : "";
        String[] all = new String[2 + (selectionArgs != null ? selectionArgs.length : 0)];
        all[0] = String.valueOf(typeOf(uri));
        all[1] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 2, selectionArgs.length);
        }
        return all;
    }

    @Override
    public boolean onCreate() {
        table = SQLiteDatabase.create(null);
        table.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER DEFAULT 0, date_modified INTEGER, relative_path TEXT, _data TEXT,"
                + " title TEXT, title_key TEXT, is_ringtone INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table.query("files", projection, where(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", typeOf(uri));
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", System.currentTimeMillis() / 1000L);
        }
        if (!row.containsKey("_data")) {
            File folder = new File(Environment.getExternalStorageDirectory(), String.valueOf(row.getAsString("relative_path")));
            folder.mkdirs();
            row.put("_data", new File(folder, row.getAsString("_display_name")).getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, table.insert("files", null, row));
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return new File(row.getString(0));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        Point size = opts != null ? opts.getParcelable(ContentResolver.EXTRA_SIZE) : null;
        if (size == null) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        File file = fileOf(uri);
        Bitmap picture;
        if (getType(uri).startsWith("video/")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                picture = retriever.getFrameAtTime(0L);
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // Released or not, the frame is taken.
                }
            }
        } else {
            picture = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (picture == null) {
            throw new FileNotFoundException("no picture in " + uri);
        }
        float scale = Math.min(1f, Math.min((float) size.x / picture.getWidth(), (float) size.y / picture.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(picture, Math.max(1, (int) (picture.getWidth() * scale)),
                Math.max(1, (int) (picture.getHeight() * scale)), true);
        try {
            File jpeg = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(jpeg, ParcelFileDescriptor.MODE_READ_ONLY);
            jpeg.delete();
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table.delete("files", where(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return table.update("files", values, where(uri, selection), arguments(uri, selectionArgs));
    }
}
