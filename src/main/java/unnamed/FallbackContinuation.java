/*
 * After a service start: when it failed with 402 (the app may not start a service now) the intent
 * is delivered by binding instead and the result becomes 403; any other result passes through.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class FallbackContinuation implements Continuation<Integer, Task<Integer>> {
    public final Context context;
    public final Intent intent;
    public final boolean foreground;

    public FallbackContinuation(Context context, Intent intent, boolean foreground) {
        this.context = context;
        this.intent = intent;
        this.foreground = foreground;
    }

    @Override
    public Task<Integer> then(Task<Integer> task) {
        if (task.getResult() != 402) {
            return task;
        }
        return MultiPurposeHelper.bindService(context, intent, foreground).continueWith(Runnable::run, done -> 403);
    }
}
