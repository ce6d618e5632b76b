/*
 * A player's analytics state: its listeners, the player it watches, and the builder that tracks the
 * queue of media periods (TaskRunnable3 types 15 and 17).
 */
package unnamed;

import androidx.media3.common.Player;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerState {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final MediaPeriodQueueTracker builder = new MediaPeriodQueueTracker();
    public Player player;
}
