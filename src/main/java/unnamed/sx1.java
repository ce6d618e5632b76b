/*
 * Small helpers of the method handlers: H starts a suspend block as a coroutine on a scope (its
 * reply is sent from inside the block), R asks the user for permissions with a request code that
 * comes back in the activity's onRequestPermissionsResult.
 */
package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class sx1 {
    private sx1() {
    }

    public static Job H(CoroutineScope scope, Function2 block) {
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    public static void R(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
