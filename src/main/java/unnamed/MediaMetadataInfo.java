/*
 * The metadata of a MediaEntry; EMPTY is media3's empty MediaMetadata.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;

public final class MediaMetadataInfo {
    public static final MediaMetadataInfo EMPTY = new MediaMetadataInfo(MediaMetadata.EMPTY);

    public final MediaMetadata metadata;

    private MediaMetadataInfo(MediaMetadata metadata) {
        this.metadata = metadata;
    }
}
