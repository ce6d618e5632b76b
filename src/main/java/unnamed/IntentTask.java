/*
 * Starts the app's messaging service with the intent. Answers -1 when started, 404 when no such
 * service is found, 401 when starting it is not allowed, and 402 when the app may not start a
 * service now (the caller then falls back to binding).
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.concurrent.Callable;

public final class IntentTask implements Callable<Integer> {
    public final Context context;
    public final Intent intent;
    public final int kind;

    public IntentTask(Context context, Intent intent, int kind) {
        this.context = context;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public Integer call() {
        String packageName = context.getPackageName();
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(packageName);
        ResolveInfo info = context.getPackageManager().resolveService(query, 0);
        if (info == null || info.serviceInfo == null) {
            return 404;
        }
        try {
            ComponentName started = context.startService(new Intent(intent).setClassName(packageName, info.serviceInfo.name));
            return started != null ? -1 : 404;
        } catch (SecurityException e) {
            return 401;
        } catch (IllegalStateException e) {
            return 402;
        }
    }
}
