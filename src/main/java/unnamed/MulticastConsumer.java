/*
 * The one listener registered with the WindowLayoutComponent for a context: it hands each layout
 * it hears of to every consumer added for that context. The consumer set is guarded by lock.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class MulticastConsumer implements Consumer<WindowLayoutInfo> {
    public final Context context;
    public final ReentrantLock lock = new ReentrantLock();
    public final Set<WindowLayoutConsumer> consumers = new LinkedHashSet<>();

    public MulticastConsumer(Context context) {
        this.context = context;
    }

    public final void add(WindowLayoutConsumer consumer) {
        lock.lock();
        try {
            consumers.add(consumer);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void accept(WindowLayoutInfo info) {
        lock.lock();
        try {
            for (WindowLayoutConsumer consumer : consumers) {
                consumer.accept(info);
            }
        } finally {
            lock.unlock();
        }
    }
}
