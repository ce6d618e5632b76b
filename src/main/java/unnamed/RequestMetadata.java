/*
 * The request metadata of a MediaEntry; EMPTY is media3's empty MediaItem.RequestMetadata.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class RequestMetadata {
    public static final RequestMetadata EMPTY = new RequestMetadata(MediaItem.RequestMetadata.EMPTY);

    public final MediaItem.RequestMetadata metadata;

    private RequestMetadata(MediaItem.RequestMetadata metadata) {
        this.metadata = metadata;
    }
}
