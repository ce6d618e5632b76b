/*
 * Collects clipping settings for a MediaEntry; a fresh one gives no clipping.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class ClippingBuilder {
    public final MediaItem.ClippingConfiguration.Builder builder = new MediaItem.ClippingConfiguration.Builder();
}
