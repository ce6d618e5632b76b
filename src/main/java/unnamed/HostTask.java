/*
 * A delayed task of a ControllerHost. Kind 1 closes the host's connection if no id has become
 * active again since it was scheduled.
 */
package unnamed;

public final class HostTask implements Runnable {
    public final ControllerHost host;
    public final int kind;

    public HostTask(ControllerHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        ConnectionHandle connection = host.connection;
        if (connection != null && host.activeIds.isEmpty()) {
            connection.channel.close();
            host.connection = null;
        }
    }
}
