/*
 * An owner that keeps the notifier its deferred notifications go to.
 */
package unnamed;

public class Stoppable {
    public Object notifier;
}
