/*
 * Shares one MulticastConsumer per Context among many window-layout consumers, so the
 * WindowLayoutComponent sees a single listener per context. Two maps are kept in step under one
 * lock: contextCallbacks maps each context to its adapter, and consumerContexts maps each consumer
 * back to its context. The first consumer for a context registers a new adapter with the
 * component, and removing that context's last consumer unregisters it.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;

public final class WindowLayoutTracker
    implements WindowLayoutBackend
{
    public final WindowLayoutComponent component;
    public final ReentrantLock lock;
    public final LinkedHashMap contextCallbacks;
    public final LinkedHashMap consumerContexts;

    public WindowLayoutTracker(WindowLayoutComponent windowlayoutcomponent)
    {
        component = windowlayoutcomponent;
        lock = new ReentrantLock();
        contextCallbacks = new LinkedHashMap();
        consumerContexts = new LinkedHashMap();
    }

    @Override
    public final void addListener(Context context, TaskExecutor executor, WindowLayoutConsumer windowlayoutconsumer)
    {
        LinkedHashMap linkedhashmap = contextCallbacks;
        ReentrantLock reentrantlock = lock;
        reentrantlock.lock();
        try
        {
            // An existing adapter just gains the consumer. A null result means no adapter exists
            // yet, so one is created, mapped and registered after the consumer is added to it.
            MulticastConsumer listeneradapter1 = (MulticastConsumer)linkedhashmap.get(context);
            Map map = consumerContexts;
            Unit result;
            if (listeneradapter1 != null)
            {
                listeneradapter1.add(windowlayoutconsumer);
                map.put(windowlayoutconsumer, context);
                result = Unit.INSTANCE;
            }
            else
            {
                result = null;
            }

            if (result == null)
            {
                MulticastConsumer listeneradapter = new MulticastConsumer(context);
                linkedhashmap.put(context, listeneradapter);
                map.put(windowlayoutconsumer, context);
                listeneradapter.add(windowlayoutconsumer);
                component.addWindowLayoutInfoListener(context, listeneradapter);
            }
        }
        finally
        {
            reentrantlock.unlock();
        }
    }

    @Override
    public final void removeListener(WindowLayoutConsumer windowlayoutconsumer)
    {
        LinkedHashMap linkedhashmap = contextCallbacks;
        LinkedHashMap linkedhashmap1 = consumerContexts;
        ReentrantLock reentrantlock = lock;
        reentrantlock.lock();
        try
        {
            // A consumer that was never added, or whose context has no adapter, is ignored.
            Context context = (Context)linkedhashmap1.get(windowlayoutconsumer);

            if (context == null)
            {
                return;
            }

            MulticastConsumer listeneradapter = (MulticastConsumer)linkedhashmap.get(context);

            if (listeneradapter == null)
            {
                return;
            }

            Set consumers = listeneradapter.consumers;
            ReentrantLock adapterlock = listeneradapter.lock;
            // The adapter's consumer set is changed under the adapter's own lock as well as the
            // tracker's.
            adapterlock.lock();
            try
            {
                consumers.remove(windowlayoutconsumer);
            }
            finally
            {
                adapterlock.unlock();
            }

            linkedhashmap1.remove(windowlayoutconsumer);

            // When the last consumer leaves, the context's entry and the component registration
            // are both removed, so a later addListener for that context registers afresh.
            if (consumers.isEmpty())
            {
                linkedhashmap.remove(context);
                component.removeWindowLayoutInfoListener(listeneradapter);
            }
        }
        finally
        {
            reentrantlock.unlock();
        }
    }

}
