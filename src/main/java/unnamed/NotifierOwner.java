/*
 * An owner that keeps the notifier its deferred notifications go to.
 */
package unnamed;

public class NotifierOwner {
    public Object notifier;
}
