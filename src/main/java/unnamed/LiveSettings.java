/*
 * Live playback settings (target and bounds of the live offset, playback speed bounds) of a
 * MediaEntry or TimelineWindow, built from a LiveSettingsBuilder or read from a bundle that
 * media3's MediaItem.LiveConfiguration wrote.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.common.MediaItem;

public final class LiveSettings {
    public final MediaItem.LiveConfiguration configuration;

    public LiveSettings(LiveSettingsBuilder builder) {
        this.configuration = builder.builder.build();
    }

    private LiveSettings(MediaItem.LiveConfiguration configuration) {
        this.configuration = configuration;
    }

    public static LiveSettings fromBundle(Bundle bundle) {
        return new LiveSettings(MediaItem.LiveConfiguration.fromBundle(bundle));
    }
}
