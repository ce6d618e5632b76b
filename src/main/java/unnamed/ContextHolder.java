/*
 * Holds the application context that providers build their components with.
 */
package unnamed;

public final class ContextHolder {
    public final Object context;

    public ContextHolder(Object context) {
        this.context = context;
    }
}
