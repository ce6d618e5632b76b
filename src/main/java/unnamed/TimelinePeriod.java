/*
 * One period of a timeline, as BundleDecoder rebuilds it from a Bundle: id, uid, the index of its
 * window, duration, position in the window, ad state and placeholder flag. The keys are those
 * media3's Timeline.Period writes, plus two for the id and uid.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class TimelinePeriod {
    public static final String KEY_WINDOW_INDEX = Util.intToStringMaxRadix(0);
    public static final String KEY_DURATION_US = Util.intToStringMaxRadix(1);
    public static final String KEY_POSITION_IN_WINDOW_US = Util.intToStringMaxRadix(2);
    public static final String KEY_IS_PLACEHOLDER = Util.intToStringMaxRadix(3);
    public static final String KEY_AD_STATE = Util.intToStringMaxRadix(4);
    public static final String KEY_ID = Util.intToStringMaxRadix(5);
    public static final String KEY_UID = Util.intToStringMaxRadix(6);

    public Object id;
    public Object uid;
    public int windowIndex;
    public long durationUs;
    public long positionInWindowUs;
    public AdState adState;
    public boolean isPlaceholder;

    public TimelinePeriod set(Object id, Object uid, int windowIndex, long durationUs,
            long positionInWindowUs, AdState adState, boolean isPlaceholder) {
        this.id = id;
        this.uid = uid;
        this.windowIndex = windowIndex;
        this.durationUs = durationUs;
        this.positionInWindowUs = positionInWindowUs;
        this.adState = adState;
        this.isPlaceholder = isPlaceholder;
        return this;
    }
}
