/*
 * Bundles a listener with its registry and a callback executor. Only the listener is held weakly,
 * so this entry does not keep it alive, and get() returns null once it is collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * Holds a weakly referenced {@link TrackedListener} together with an {@link Executor}.
 */
public final class ListenerEntry {
  public final ListenerRegistry registry;
  public final WeakReference<? extends TrackedListener> listener;
  public final Executor callbackExecutor;

  public ListenerEntry(
      ListenerRegistry registry, TrackedListener listener, Executor callbackExecutor) {
    this.registry = registry;
    this.listener = new WeakReference<>(listener);
    this.callbackExecutor = callbackExecutor;
  }
}
