/*
 * Builds the legacy description of a media item with its loaded artwork.
 */
package unnamed;

import android.graphics.Bitmap;

public final class MediaItemBuilder {

    private MediaItemBuilder() {
    }

    public static MediaItemPayload build(MediaItemInfo item, Bitmap artwork) {
        return new MediaItemPayload(item, artwork);
    }
}
