/*
 * Told how a custom command sent for a notification action ended: a result other than success, or
 * a failure, is logged with the action. The kind is not used.
 */
package unnamed;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

public final class CommandCallback implements FutureCallback<Object> {
    public final String action;
    public final int kind;

    public CommandCallback(String action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        int resultCode = ((ErrorStatus) result).resultCode;
        if (resultCode != 0) {
            Log.w("MediaNtfMng", "custom command " + action + " not successful (resultCode: " + resultCode + ")");
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.w("MediaNtfMng", "custom command " + action + " produced an error: " + t.getMessage(), t);
    }
}
