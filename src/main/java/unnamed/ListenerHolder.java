/*
 * A mutable slot shared between a request and the callbacks that finish it: a location request
 * keeps its current provider listener here, so whichever callback ends the request can remove it.
 */
package unnamed;

public final class ListenerHolder {
    public Object listener;
    /** The error code a call-settings upload replies with when it fails. */
    public String errorCode;
}
