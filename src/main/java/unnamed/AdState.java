/*
 * The ads of one period: its ad groups in bundled order, the resume position inside the playing
 * ad, the content duration and how many leading groups were removed. NONE has no groups. The keys
 * are those media3's AdPlaybackState writes.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;

public final class AdState {
    public static final String KEY_AD_GROUPS = Util.intToStringMaxRadix(1);
    public static final String KEY_AD_RESUME_POSITION_US = Util.intToStringMaxRadix(2);
    public static final String KEY_CONTENT_DURATION_US = Util.intToStringMaxRadix(3);
    public static final String KEY_REMOVED_AD_GROUP_COUNT = Util.intToStringMaxRadix(4);

    public static final AdState NONE = new AdState(new AdGroup[0], 0L, C.TIME_UNSET, 0);

    public final AdGroup[] adGroups;
    public final long adResumePositionUs;
    public final long contentDurationUs;
    public final int removedAdGroupCount;

    public AdState(AdGroup[] adGroups, long adResumePositionUs, long contentDurationUs, int removedAdGroupCount) {
        this.adGroups = adGroups;
        this.adResumePositionUs = adResumePositionUs;
        this.contentDurationUs = contentDurationUs;
        this.removedAdGroupCount = removedAdGroupCount;
    }
}
