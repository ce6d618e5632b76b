/*
 * Turns a hang-up or decline broadcast into the action name hangup or decline. When the intent
 * carries a call id under key, it posts a TaskRunnable3 with that id and action to the main
 * thread; unknown actions or a missing id are ignored.
 */
package top.normetix.migration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import unnamed.TaskRunnable3;

/** A call was hung up or declined via the notification action. */
public final class CallActionReceiver extends BroadcastReceiver {
    public static int defaultCode;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        context.getClass();
        intent.getClass();
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        final String actionName;
        switch (action) {
            case "top.normetix.migration.CALL_HANGUP":
                actionName = "hangup";
                break;
            case "top.normetix.migration.CALL_DECLINE":
                actionName = "decline";
                break;
            default:
                return;
        }
        final String callId = intent.getStringExtra("key");
        if (callId == null) {
            return;
        }
        // The receiver does not call goAsync, so it is not kept alive for the posted task after
        // onReceive returns.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable3(callId, context, actionName, 3));
    }
}
