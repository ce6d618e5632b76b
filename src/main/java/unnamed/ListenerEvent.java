/*
 * An event handed to a listener on the listener's handler.
 */
package unnamed;

public interface ListenerEvent {
}
