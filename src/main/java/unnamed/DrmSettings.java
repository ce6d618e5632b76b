/*
 * The DRM settings of a MediaEntry, built from a DrmBuilder that has a scheme.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class DrmSettings {
    public final MediaItem.DrmConfiguration configuration;

    public DrmSettings(DrmBuilder builder) {
        this.configuration = new MediaItem.DrmConfiguration.Builder(builder.scheme)
                .setLicenseUri(builder.licenseUri)
                .build();
    }
}
