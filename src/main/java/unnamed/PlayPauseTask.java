/*
 * A command a task owner runs for a media key (TaskRunnable3 type 19). Kind 0 is the play/pause
 * button: it plays a paused or ended player and pauses a playing one.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class PlayPauseTask implements Runnable {
    public final TaskOwner owner;
    public final int kind;

    public PlayPauseTask(TaskOwner owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Util.handlePlayPauseButtonAction(owner.player);
                return;
        }
    }
}
