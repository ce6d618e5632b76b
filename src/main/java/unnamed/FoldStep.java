/*
 * One step of folding a list of tasks: it starts from the initial value (a future) and chains
 * each task, an AsyncFunction of the value so far, onto it on the executor.
 */
package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class FoldStep implements Combiner {
    public final TaskExecutor executor;
    public final Object initial;

    public FoldStep(TaskExecutor executor, Object initial) {
        this.executor = executor;
        this.initial = initial;
    }

    @Override
    public Object combine(Object left, Object right) {
        return Futures.transformAsync((ListenableFuture) left, (AsyncFunction) right, executor);
    }
}
