/*
 * Gives read-only access to files inside the app cache's media-open directory, mapping a content
 * URI's path segments onto that directory. resolveMediaFile is the single gate for both openFile
 * and query. It rejects empty, dot and dot-dot segments, canonicalizes the target, and requires an
 * existing file strictly inside the directory. openFile opens that file read-only, query reports
 * its display name and size, and every write operation throws UnsupportedOperationException.
 */
package top.normetix.migration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import unnamed.Checks;
import unnamed.Objects2;

/** Read-only provider for files under the cache's media-open directory. */
public final class MediaViewProvider extends ContentProvider {
    /**
     * The one mode files are opened in (ParcelFileDescriptor.MODE_READ_ONLY); the view call grants
     * only read access to match.
     */
    public static final int mode = ParcelFileDescriptor.MODE_READ_ONLY;

    /**
     * All failures leave through sneakyThrow, including the FileNotFoundException for rejected
     * paths, so callers see the original exception even though the method declares none.
     */
    public File resolveMediaFile(final Uri uri) {
        try {
            final Context context = this.getContext();
            if (context != null) {
                // The root is canonicalized too, so the later prefix test compares like with like
                // even when the cache path passes through a symlink.
                final File file = new File(context.getCacheDir(), "media-open").getCanonicalFile();
                final List<String> pathSegments = uri.getPathSegments();
                // Empty, "." and ".." segments are rejected outright.
                invalid: {
                    if (!pathSegments.isEmpty()) {
                        if (!pathSegments.isEmpty()) {
                            for (final String s : pathSegments) {
                                s.getClass();
                                if (s.length() != 0 && !s.equals(".") && !s.equals("..")) {
                                    continue;
                                }
                                break invalid;
                            }
                        }
                        final String separator = File.separator;
                        separator.getClass();
                        // Segments are joined with the platform separator; for example, [a, b.jpg]
                        // becomes a/b.jpg under the root.
                        final String joinToString = CollectionsKt.joinToString(pathSegments, separator, "", "", -1, "...", null);
                        final File file2 = new File(file, joinToString).getCanonicalFile();
                        final String path = file2.getPath();
                        path.getClass();
                        // Appending the separator to the root stops a sibling such as media-open2
                        // from passing the prefix test, and it excludes the root itself.
                        // Directories and missing paths fail the isFile test.
                        if (!path.startsWith(file.getPath() + separator) || !file2.isFile()) {
                            throw new FileNotFoundException();
                        }
                        return file2;
                    }
                }
                throw new FileNotFoundException();
            }
            // A provider that has no context yet fails here instead of resolving a path.
            Checks.fail("Required value was null.");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int delete(final Uri uri, final String s, final String[] array) {
        uri.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(final Uri uri) {
        uri.getClass();
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        uri.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String s) throws FileNotFoundException {
        uri.getClass();
        s.getClass();
        // Any mode other than exactly r, such as rw or w, is refused with SecurityException.
        if (!s.equals("r")) {
            throw new SecurityException("Read only");
        }
        final ParcelFileDescriptor open = ParcelFileDescriptor.open(this.resolveMediaFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        open.getClass();
        return open;
    }

    @Override
    public Cursor query(final Uri uri, final String[] array, final String s, final String[] array2, final String s2) {
        uri.getClass();
        final File file = this.resolveMediaFile(uri);
        String[] columns;
        // Requested columns are filtered down to _display_name and _size, keeping the caller's
        // order and any duplicates, and unknown names are dropped. With no projection, both
        // columns are returned.
        if (array != null) {
            final ArrayList<String> list = new ArrayList<String>();
            final int length = array.length;
            for (int i = 0; i < length; ++i) {
                final String s3 = array[i];
                if (Objects2.equal(s3, "_display_name") || Objects2.equal(s3, "_size")) {
                    list.add(s3);
                }
            }
            if ((columns = list.toArray(new String[0])) == null) {
                columns = new String[] { "_display_name", "_size" };
            }
        }
        else {
            columns = new String[] { "_display_name", "_size" };
        }
        final MatrixCursor matrixCursor = new MatrixCursor(columns, 1);
        final ArrayList<Object> list2 = new ArrayList<Object>(columns.length);
        for (int j = 0, length2 = columns.length; j < length2; ++j) {
            // Each value is chosen by column name: the file name for _display_name, and the length
            // as a Long otherwise. For example, projection [_size] yields one row holding the byte
            // count.
            list2.add(Objects2.equal(columns[j], "_display_name") ? file.getName() : (Object) Long.valueOf(file.length()));
        }
        matrixCursor.addRow((Collection<?>) list2);
        return matrixCursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String s, final String[] array) {
        uri.getClass();
        throw new UnsupportedOperationException();
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
