/*
 * A controller's end of a session: its sequence number and the listener that receives results,
 * or null when none is attached.
 */
package unnamed;

public final class ControllerStub {
    public final int sequence;
    public SessionResultListener listener;

    public ControllerStub(int sequence, SessionResultListener listener) {
        this.sequence = sequence;
        this.listener = listener;
    }
}
