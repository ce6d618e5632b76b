/*
 * Hands an intent to the app's messaging service (the service that answers the
 * "com.google.firebase.MESSAGING_EVENT" action) and gives a task done once it is handed over.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class IntentDispatcher {
    public final Context context;

    public IntentDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Integer> dispatch(Intent intent) {
        return Tasks.forResult(new IntentTask(context, intent, 3).call());
    }
}
