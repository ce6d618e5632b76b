/*
 * Told when a media controller's connection to its session is made.
 */
package unnamed;

public interface ConnectedListener {

    void onConnected(ConnectionController controller);
}
