/*
 * The 9-second fallback of a notification action: if the reply work has not ended the broadcast by
 * then, it is ended here and a sync of the user is scheduled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import top.normetix.migration.NotificationActionReceiver;

public final class DelayedFinishTask implements Runnable {
    public final AtomicBoolean finished;
    public final NotificationActionReceiver receiver;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final Context context;
    public final long userId;

    public DelayedFinishTask(AtomicBoolean finished, NotificationActionReceiver receiver,
            BroadcastReceiver.PendingResult pendingResult, Context context, long userId) {
        this.finished = finished;
        this.receiver = receiver;
        this.pendingResult = pendingResult;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        NotificationActionReceiver.finishOnce(finished, pendingResult, context, userId, true);
    }
}
