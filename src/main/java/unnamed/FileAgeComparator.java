/*
 * Orders the items of a sort by age; the kind, fixed at construction, picks which items it
 * compares and in which order. Kind 6 (the map tile cache) compares files and puts the newest first,
 * so the newest tiles keep the size budget. Kind 1 (the phone's ringtones) is not by age: it orders
 * (title, uri) pairs by title, ignoring case, as the media store's title_key orders them.
 */
package unnamed;

import android.service.notification.StatusBarNotification;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator<Object> {
    public final int kind;

    public FileAgeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1:
                return String.CASE_INSENSITIVE_ORDER.compare((String) ((KeyValuePair) a).first, (String) ((KeyValuePair) b).first);
            case 7:
                // Kind 7 (ChatNotifier's summary) puts the most recently posted notification first.
                return Long.compare(((StatusBarNotification) b).getPostTime(), ((StatusBarNotification) a).getPostTime());
            case 8:
                // Kind 8 (MediaPlaybackCache.trimCache) puts the oldest file first, so it is
                // deleted first.
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            default:
                return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
        }
    }
}
