/*
 * The registry of one source that a ListenerEntry names as its owner.
 */
package unnamed;

public final class ListenerRegistry {
}
