/*
 * Completes the future of a delegated scheduled task, with the task's value or its failure.
 */
package unnamed;

public interface FutureCompleter {
    void set(Object value);

    void setException(Throwable failure);
}
