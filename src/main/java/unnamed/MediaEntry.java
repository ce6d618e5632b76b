/*
 * A media item as the timeline and session copies pass it around: it holds media3's MediaItem,
 * built from its parts (id, clipping, local configuration, live settings, metadata, request
 * metadata) or read from a media3 MediaItem bundle, and the index of the decoder that read it.
 * EMPTY is media3's empty item.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.MediaItem;

public final class MediaEntry {
    public static final MediaEntry EMPTY = new MediaEntry(MediaItem.EMPTY, 0);

    public final MediaItem item;
    public final int index;

    private MediaEntry(MediaItem item, int index) {
        this.item = item;
        this.index = index;
    }

    public MediaEntry(String mediaId, ClippingSettings clipping, LocalConfiguration local, LiveSettings live,
            MediaMetadataInfo metadata, RequestMetadata requestMetadata) {
        this(new MediaItem.Builder()
                .setMediaId(mediaId)
                .setClippingConfiguration(clipping.configuration)
                .setUri(local.uri)
                .setMimeType(local.mimeType)
                .setDrmConfiguration(local.drm != null ? local.drm.configuration : null)
                .setAdsConfiguration(local.adsConfiguration)
                .setStreamKeys(local.streamKeys)
                .setCustomCacheKey(local.customCacheKey)
                .setSubtitleConfigurations(local.subtitleConfigurations)
                .setImageDurationMs(local.imageDurationMs)
                .setLiveConfiguration(live.configuration)
                .setMediaMetadata(metadata.metadata)
                .setRequestMetadata(requestMetadata.metadata)
                .build(), 0);
    }

    /** Reads a bundle written by media3's MediaItem.toBundle. */
    public static MediaEntry fromBundle(int index, Bundle bundle) {
        return new MediaEntry(MediaItem.fromBundle(bundle), index);
    }

    /**
     * The entry as a media3 MediaItem for the session's controllers; without its local
     * configuration (uri and what goes with it) unless asked to keep it. The player info does not
     * change the item.
     */
    public MediaItem toMediaItem(Object playerInfo, boolean includeLocalConfiguration) {
        return includeLocalConfiguration ? item : item.buildUpon().setUri((Uri) null).build();
    }
}
