/*
 * One ad group of an AdState: its time, ad counts, per-ad states, media entries and durations,
 * the content resume offset, whether it is server-side inserted, the ad ids, its markers and
 * whether it is a placeholder. The first nine keys are those media3's AdGroup writes.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class AdGroup {
    public static final String KEY_TIME_US = Util.intToStringMaxRadix(0);
    public static final String KEY_COUNT = Util.intToStringMaxRadix(1);
    public static final String KEY_URIS = Util.intToStringMaxRadix(2);
    public static final String KEY_STATES = Util.intToStringMaxRadix(3);
    public static final String KEY_DURATIONS_US = Util.intToStringMaxRadix(4);
    public static final String KEY_CONTENT_RESUME_OFFSET_US = Util.intToStringMaxRadix(5);
    public static final String KEY_IS_SERVER_SIDE_INSERTED = Util.intToStringMaxRadix(6);
    public static final String KEY_ORIGINAL_COUNT = Util.intToStringMaxRadix(7);
    public static final String KEY_MEDIA_ITEMS = Util.intToStringMaxRadix(8);
    public static final String KEY_IDS = Util.intToStringMaxRadix(9);
    public static final String KEY_MARKERS = Util.intToStringMaxRadix(10);
    public static final String KEY_IS_PLACEHOLDER = Util.intToStringMaxRadix(11);

    public final long timeUs;
    public final int count;
    public final int originalCount;
    public final int[] states;
    public final MediaEntry[] mediaEntries;
    public final long[] durationsUs;
    public final long contentResumeOffsetUs;
    public final boolean isServerSideInserted;
    public final String[] ids;
    public final AdMarker[] markers;
    public final boolean isPlaceholder;

    public AdGroup(long timeUs, int count, int originalCount, int[] states, MediaEntry[] mediaEntries,
            long[] durationsUs, long contentResumeOffsetUs, boolean isServerSideInserted, String[] ids,
            AdMarker[] markers, boolean isPlaceholder) {
        this.timeUs = timeUs;
        this.count = count;
        this.originalCount = originalCount;
        this.states = states;
        this.mediaEntries = mediaEntries;
        this.durationsUs = durationsUs;
        this.contentResumeOffsetUs = contentResumeOffsetUs;
        this.isServerSideInserted = isServerSideInserted;
        this.ids = ids;
        this.markers = markers;
        this.isPlaceholder = isPlaceholder;
    }
}
