/*
 * Collects live playback settings for a MediaEntry; a fresh one leaves every value unset.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class LiveSettingsBuilder {
    public final MediaItem.LiveConfiguration.Builder builder = new MediaItem.LiveConfiguration.Builder();
}
