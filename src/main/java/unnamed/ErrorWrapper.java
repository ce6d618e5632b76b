/*
 * Holds the Throwable of a failed step in place of its value, so a caller can test the outcome
 * with instanceof and fall back to a default.
 */
package unnamed;

public final class ErrorWrapper {
    public final Throwable exception;

    public ErrorWrapper(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
