/*
 * A listener whose entry in a ListenerRegistry holds it weakly.
 */
package unnamed;

public interface TrackedListener {
}
