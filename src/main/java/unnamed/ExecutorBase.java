/*
 * Base of the task executors; the int names the executor kind.
 */
package unnamed;

public abstract class ExecutorBase {
    public final int kind;

    public ExecutorBase(int kind) {
        this.kind = kind;
    }
}
