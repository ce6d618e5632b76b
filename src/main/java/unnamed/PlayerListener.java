/*
 * Listens to the audio session's player and registers the uris of its whole queue as the "music"
 * set in MediaPlaybackCache, so entries still queued there are not evicted; AudioPlaybackService
 * registers an empty set when it is destroyed.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.util.HashSet;

public final class PlayerListener implements Player.Listener {

    @Override
    public void onEvents(Player player, Player.Events events) {
        if (!events.contains(Player.EVENT_TIMELINE_CHANGED)) {
            return;
        }
        HashSet<String> uris = new HashSet<>();
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            MediaItem.LocalConfiguration configuration = player.getMediaItemAt(i).localConfiguration;
            if (configuration != null) {
                uris.add(configuration.uri.toString());
            }
        }
        MediaPlaybackCache.register("music", uris);
    }
}
