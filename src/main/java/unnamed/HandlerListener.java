/*
 * Receives events that are posted to its handler.
 */
package unnamed;

public interface HandlerListener {

    void onEvent(ListenerEvent event);
}
