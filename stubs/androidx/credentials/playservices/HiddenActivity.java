/*
 * Stands in for the credentials play-services activity (androidx.credentials.playservices, whose
 * Play sign-in part is not available here): only the static value that FrameHandler's result
 * callbacks read before handing a result on.
 */
package androidx.credentials.playservices;

import android.app.Activity;

public class HiddenActivity extends Activity {
    public static int k;
}
