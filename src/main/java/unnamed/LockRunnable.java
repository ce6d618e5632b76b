/*
 * A deferred app-lock step posted to the main handler. Kind 1 runs once at start when the lock
 * engages and brings the chat notifications in line with the locked state. Kind 2 runs 80 ms after
 * the lock screen reports itself shown, or after an unlock or reset, and takes the cover view off
 * MainActivity.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class LockRunnable implements Runnable {
    public final int kind;

    public LockRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                AppLock.refreshLockState();
                return;
            default:
                View placeholder = AppLock.placeholderView != null ? AppLock.placeholderView.get() : null;
                if (placeholder != null) {
                    ViewParent parent = placeholder.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(placeholder);
                    }
                }
                AppLock.placeholderView = null;
                return;
        }
    }
}
