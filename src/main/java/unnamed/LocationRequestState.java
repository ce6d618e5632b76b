/*
 * The done flag of one location request: set by the first answer, so the timeout and any later
 * provider callback find it set and return without answering again.
 */
package unnamed;

public final class LocationRequestState {
    public boolean done;
}
