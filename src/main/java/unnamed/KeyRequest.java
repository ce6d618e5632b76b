/*
 * A media key event's origin: the target (the controller that sent it) work is scheduled for.
 */
package unnamed;

public final class KeyRequest {
    public final KeyTarget target;

    public KeyRequest(KeyTarget target) {
        this.target = target;
    }
}
