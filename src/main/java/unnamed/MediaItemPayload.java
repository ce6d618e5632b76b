/*
 * The description of one queue item as a legacy session shows it: the media item and its artwork
 * bitmap (null when none was loaded).
 */
package unnamed;

import android.graphics.Bitmap;

public final class MediaItemPayload {
    public final MediaItemInfo item;
    public final Bitmap artwork;

    public MediaItemPayload(MediaItemInfo item, Bitmap artwork) {
        this.item = item;
        this.artwork = artwork;
    }
}
