/*
 * Queue of back callbacks; updateEnabledCallbacks recomputes whether any of them is enabled.
 */
package unnamed;

import java.util.ArrayDeque;

public final class OnBackPressedDispatcher {
    public final ArrayDeque<OnBackPressedCallback> callbacks = new ArrayDeque<>();
    public boolean hasEnabledCallbacks;

    public final void updateEnabledCallbacks() {
        boolean enabled = false;
        for (OnBackPressedCallback callback : callbacks) {
            if (callback.isEnabled) {
                enabled = true;
                break;
            }
        }
        hasEnabledCallbacks = enabled;
    }
}
