/*
 * Copies picked content URIs into the cache (cache/device-library/<uuid>) on the device library's
 * worker thread, so the files stay readable after the picker's grant ends. Gives one map per file:
 * the copy's file uri, the display name, the MIME type and the size. Any failed copy fails the
 * whole task.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Walks the uris in order, building each map in four steps: query _display_name, read the first
 * row and cut it to 200 characters, falling back to "file" when there is no cursor, no row or a
 * null value; ask the resolver for the MIME type, sent as an empty string when it has none; stream
 * the content into a new random-named file in 64 KiB chunks; then read the size from the copy once
 * both streams are closed. A null stream throws FileNotFoundException. On a copy error only that
 * uri's partial file is deleted before rethrowing, so copies of earlier uris stay in the folder.
 */
public final class UriCopyTask implements Callable {

    public final List uris;
    public final MediaLibrary library;

    public UriCopyTask(List uris, MediaLibrary library) {
        this.uris = uris;
        this.library = library;
    }

    @Override
    public Object call() throws Exception {
        ContentResolver resolver = library.context.getContentResolver();
        File dir = new File(library.context.getCacheDir(), "device-library");
        dir.mkdirs();
        ArrayList items = new ArrayList();
        for (Object element : uris) {
            Uri uri = (Uri) element;
            String name = "file";
            Cursor cursor = resolver.query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        name = StringUtils.truncate(200, cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            String mime = resolver.getType(uri);
            File copy = new File(dir, UUID.randomUUID().toString());
            try (InputStream input = resolver.openInputStream(uri)) {
                if (input == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                try (OutputStream output = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                copy.delete();
                throw e;
            }
            items.add(MapBuilder.mapOf(
                    new KeyValuePair("uri", Uri.fromFile(copy).toString()),
                    new KeyValuePair("name", name),
                    new KeyValuePair("mime", mime != null ? mime : ""),
                    new KeyValuePair("size", copy.length())));
        }
        return items;
    }
}
