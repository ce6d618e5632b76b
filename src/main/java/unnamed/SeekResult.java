/*
 * One step of a timestamp search: the result type (0 found, -1 overestimated, -2 underestimated,
 * -3 no timestamp), the timestamp and the byte position the search continues from.
 */
package unnamed;

import androidx.media3.common.C;

public final class SeekResult {
    public static final SeekResult NO_TIMESTAMP = new SeekResult(-3, C.TIME_UNSET, -1L);

    public final int type;
    public final long timestampToUpdate;
    public final long bytePositionToUpdate;

    public SeekResult(int type, long timestampToUpdate, long bytePositionToUpdate) {
        this.type = type;
        this.timestampToUpdate = timestampToUpdate;
        this.bytePositionToUpdate = bytePositionToUpdate;
    }
}
