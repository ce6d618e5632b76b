/*
 * Listens to a view's system UI visibility and posts each change to the view, where TaskRunnable
 * kind 3 reports it to Dart on the plugin's system channel.
 */
package unnamed;

import android.view.View;

public final class SystemUiVisibilityHandler implements View.OnSystemUiVisibilityChangeListener {
    public final PlatformPlugin plugin;
    public final View view;

    public SystemUiVisibilityHandler(PlatformPlugin plugin, View view) {
        this.plugin = plugin;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        view.post(new TaskRunnable(visibility, 3, this));
    }
}
