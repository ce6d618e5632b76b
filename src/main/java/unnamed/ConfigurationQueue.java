/*
 * The settings channel's queue of configurations sent and not yet acknowledged, oldest first.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class ConfigurationQueue {
    public final ConcurrentLinkedQueue<ConfigSnapshot> first = new ConcurrentLinkedQueue<>();
}
