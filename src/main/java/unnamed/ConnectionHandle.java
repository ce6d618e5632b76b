/*
 * A host's open connection: its channel tells its state (5 and above: closing or closed) and can be
 * closed.
 */
package unnamed;

public final class ConnectionHandle {
    public final Channel channel;

    public ConnectionHandle(Channel channel) {
        this.channel = channel;
    }

    /** The connection's channel. */
    public interface Channel {
        int state();

        void close();
    }
}
