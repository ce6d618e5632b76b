/*
 * The local part of a MediaEntry: uri, mime type, DRM settings, ads configuration, stream keys,
 * custom cache key, subtitle configurations and image duration, as media3's
 * MediaItem.LocalConfiguration holds them.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.MediaItem;

import java.util.List;

public final class LocalConfiguration {
    public final Uri uri;
    public final String mimeType;
    public final DrmSettings drm;
    public final MediaItem.AdsConfiguration adsConfiguration;
    public final List streamKeys;
    public final String customCacheKey;
    public final List subtitleConfigurations;
    public final long imageDurationMs;

    public LocalConfiguration(Uri uri, String mimeType, DrmSettings drm, MediaItem.AdsConfiguration adsConfiguration,
            List streamKeys, String customCacheKey, List subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drm = drm;
        this.adsConfiguration = adsConfiguration;
        this.streamKeys = streamKeys;
        this.customCacheKey = customCacheKey;
        this.subtitleConfigurations = subtitleConfigurations;
        this.imageDurationMs = imageDurationMs;
    }
}
