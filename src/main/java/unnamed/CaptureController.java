/*
 * The scanner screen's controller: the activity it runs in, whether that activity finishes when the
 * camera closes, and the error dialog that ends the scan.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public final class CaptureController {
    public final Activity activity;
    public boolean finishWhenClosed;

    public CaptureController(Activity activity) {
        this.activity = activity;
    }

    /** Shows the message and finishes the activity once the dialog is confirmed or dismissed. */
    public void displayError(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setOnCancelListener(dialog -> activity.finish())
                .show();
    }
}
