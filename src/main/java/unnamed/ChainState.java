/*
 * A chain of steps as the step that advances it sees it: the message it starts with, whether it is
 * done, marking it started, and running it over a list of items from an index and position.
 */
package unnamed;

import android.os.Message;

public abstract class ChainState {
    public Message message;

    public abstract boolean isDone();

    public abstract void markStarted();

    public abstract Object execute(ChainContext cancellation, AbstractEntryList items, int index, long positionMs);
}
