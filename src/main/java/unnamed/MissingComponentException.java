/*
 * Unsupported-operation error naming the missing component. The message is "Missing " followed by
 * String.valueOf of it, so a null component reads "Missing null".
 */
package unnamed;

public final class MissingComponentException extends UnsupportedOperationException {
    public final RequiredComponent missing;

    public MissingComponentException(RequiredComponent missing) {
        this.missing = missing;
    }

    @Override
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(this.missing));
    }
}
