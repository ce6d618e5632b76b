/*
 * Executor on which window layout updates are meant to be delivered.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface LayoutExecutor extends Executor {
}
