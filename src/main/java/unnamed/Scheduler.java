/*
 * Schedules a message within a running chain, with the chain's cancellation context.
 */
package unnamed;

import android.os.Message;

public interface Scheduler {

    void schedule(Message message, ChainContext chainContext);
}
