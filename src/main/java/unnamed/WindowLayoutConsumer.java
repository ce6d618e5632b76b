/*
 * Receives the window layout for the context it was added with.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

public interface WindowLayoutConsumer {
    void accept(WindowLayoutInfo info);
}
