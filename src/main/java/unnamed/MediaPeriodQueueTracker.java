/*
 * Tracks a player's queue of media periods for analytics: the queue, the playing (first) and
 * reading periods, the period the player is in (result), and the last playback position.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public final class MediaPeriodQueueTracker {
    public Object tracks = RegularImmutableList.EMPTY;
    public Object firstTrack;
    public Object fallbackTrack;
    public Object result;
    public Object config = new Timeline.Period();
    public long position;

    /**
     * The period of the queue the player is in now: the one with the player's current period uid
     * and ad position, or the playing period when the queue is empty and it matches; else null.
     */
    public static MediaPeriodId build(Player player, AbstractEntryList queue, MediaPeriodId playing, Timeline.Period period) {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return null;
        }
        Object uid = timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
        int adGroup = player.isPlayingAd() ? player.getCurrentAdGroupIndex() : -1;
        int adIndex = player.isPlayingAd() ? player.getCurrentAdIndexInAdGroup() : -1;
        for (Object item : queue) {
            MediaPeriodId id = (MediaPeriodId) item;
            if (id.periodUid.equals(uid) && id.adGroupIndex == adGroup && id.adIndexInAdGroup == adIndex) {
                return id;
            }
        }
        if (queue.isEmpty() && playing != null && playing.periodUid.equals(uid)
                && playing.adGroupIndex == adGroup && playing.adIndexInAdGroup == adIndex) {
            return playing;
        }
        return null;
    }

    public void update(long position) {
        this.position = position;
    }
}
