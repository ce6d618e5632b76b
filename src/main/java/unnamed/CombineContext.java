/*
 * What combining task results needs: the executor each folded step runs on.
 */
package unnamed;

public final class CombineContext {
    public final TaskExecutor executor;

    public CombineContext(TaskExecutor executor) {
        this.executor = executor;
    }
}
