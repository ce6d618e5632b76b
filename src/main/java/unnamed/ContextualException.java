/*
 * Exception(Throwable) sets the message from the cause's toString, and the context is kept
 * alongside it.
 */
package unnamed;

/** An exception that carries an {@link ExecutionContext} together with its cause. */
public final class ContextualException extends Exception {
    public final ExecutionContext context;

    public ContextualException(Exception exception, ExecutionContext context) {
        super(exception);
        this.context = context;
    }
}
