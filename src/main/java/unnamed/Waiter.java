/*
 * One thread waiting on a future, linked to the next waiter; UpdaterBase writes both fields.
 */
package unnamed;

public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}
