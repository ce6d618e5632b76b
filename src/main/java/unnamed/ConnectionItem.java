/*
 * A button a session offers its controllers: the command it sends (info, null when it sends a
 * player command instead) and its label.
 */
package unnamed;

public final class ConnectionItem {
    public final ConnectionInfo info;
    public final CharSequence label;

    public ConnectionItem(ConnectionInfo info, CharSequence label) {
        this.info = info;
        this.label = label;
    }
}
