/*
 * Source of window layout updates: consumers are added per context and removed again.
 */
package unnamed;

import android.content.Context;

public interface WindowLayoutBackend {
    void addListener(Context context, TaskExecutor executor, WindowLayoutConsumer consumer);

    void removeListener(WindowLayoutConsumer consumer);
}
