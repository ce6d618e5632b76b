/*
 * Stand-in for the device maker's window extensions library (androidx.window.extensions, shipped
 * on the phone, not served): the layout component with the members the tree calls. This host has
 * no folding display, so a listener is kept but never hears of a display feature.
 */
package androidx.window.extensions.layout;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;

import java.util.concurrent.CopyOnWriteArrayList;

public class WindowLayoutComponent {
    private final CopyOnWriteArrayList<Consumer<WindowLayoutInfo>> listeners = new CopyOnWriteArrayList<>();

    public void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer) {
        listeners.add(consumer);
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }
}
