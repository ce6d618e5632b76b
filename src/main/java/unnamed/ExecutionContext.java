/*
 * The context a failed piece of work ran in.
 */
package unnamed;

public interface ExecutionContext {
}
