/*
 * The clipping of a MediaEntry, built from a ClippingBuilder.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class ClippingSettings {
    public final MediaItem.ClippingConfiguration configuration;

    public ClippingSettings(ClippingBuilder builder) {
        this.configuration = builder.builder.build();
    }
}
