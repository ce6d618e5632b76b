/*
 * The fields of a future that UpdaterBase changes atomically: its value, its list of listener
 * items and its list of waiting nodes.
 */
package unnamed;

public class Holder {
    public volatile Object value;
    public volatile Item listeners;
    public volatile Node waiters;
}
