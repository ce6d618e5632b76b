/*
 * The done flag of one location request or biometric prompt: set by the first answer, so the
 * timeout and any later callback find it set and return without answering again.
 */
package unnamed;

public final class DoneFlag {
    public boolean done;
}
