/*
 * A fragment shown as a dialog: its current dialog, null while there is none, and whether the
 * dialog has been created.
 */
package unnamed;

import android.app.Dialog;

public class BaseDialogFragment extends BaseFragment {
    public Dialog dialog;
    public boolean dialogCreated;
}
