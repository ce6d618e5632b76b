/*
 * An executor work is handed to: the one a chain of tasks continues on, or the one window layout
 * updates are delivered on.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
