/*
 * The samples queued under one timestamp; nodes order by that timestamp.
 */
package unnamed;

import androidx.media3.common.C;
import java.util.ArrayList;

public final class BufferNode implements Comparable<BufferNode> {
    public final ArrayList items = new ArrayList();
    public long timeUs = C.TIME_UNSET;

    @Override
    public int compareTo(BufferNode other) {
        return Long.compare(this.timeUs, other.timeUs);
    }
}
