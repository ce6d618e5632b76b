/*
 * Finds views for a fragment in one of two modes fixed by which constructor built it. In
 * dialog-fragment mode, kind 0, findView searches the fragment's current dialog and returns null
 * while there is none, and hasView reads the fragment's dialogCreated flag. In plain-fragment
 * mode, kind 1, hasView is always false and findView always throws IllegalStateException, so
 * callers must check hasView before looking a view up.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class ViewLookup extends ContainerHost {
    // 0: looks views up in the dialog of a dialog fragment, 1: fragment without a view
    public final int kind;
    public final BaseFragment fragment;

    public ViewLookup(BaseDialogFragment fragment, ViewLookup parentContainer) {
        super();
        this.kind = 0;
        this.fragment = fragment;
    }

    @Override
    public final View findView(int id) {
        switch (this.kind) {
            // The default branch serves kind 0; the cast holds because only the dialog-fragment
            // constructor sets kind 0.
            default: {
                BaseDialogFragment curfrag = (BaseDialogFragment) this.fragment;
                Dialog dialog = curfrag.dialog;
                if (dialog != null) {
                    return dialog.findViewById(id);
                }
                return null;
            }
            case 1: {
                throw new IllegalStateException("Fragment " + this.fragment + " does not have a view");
            }
        }
    }

    @Override
    public final boolean hasView() {
        switch (this.kind) {
            default: {
                return ((BaseDialogFragment) this.fragment).dialogCreated;
            }
            case 1: {
                return false;
            }
        }
    }

    public ViewLookup(BaseFragment fragment) {
        super();
        this.kind = 1;
        this.fragment = fragment;
    }
}
