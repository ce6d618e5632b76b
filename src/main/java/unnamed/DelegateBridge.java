/*
 * Platform accessibility delegate that stands for an AccessibilityDelegateCompat, which keeps one
 * for its view.
 */
package unnamed;

import android.view.View;

public final class DelegateBridge extends View.AccessibilityDelegate {
    public final AccessibilityDelegateCompat compat;

    public DelegateBridge(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }
}
