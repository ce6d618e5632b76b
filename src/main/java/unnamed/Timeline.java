/*
 * Timed cues: the index of the first event at or after a time, the time of an event, the cues
 * active at a time, and the number of events.
 */
package unnamed;

import java.util.List;

public interface Timeline {
    int getIndexForTimeUs(long timeUs);

    long getTimeUsAtIndex(int index);

    List getCues(long timeUs);

    int getWindowCount();
}
