/*
 * A back callback: whether it is enabled, the handles that remove it from dispatchers, and the
 * reference run when its enabled state changes.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class OnBackPressedCallback {
    public boolean isEnabled;
    public final CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<>();
    public FunctionReference enabledChangedCallback;

    public OnBackPressedCallback(boolean enabled) {
        this.isEnabled = enabled;
    }
}
