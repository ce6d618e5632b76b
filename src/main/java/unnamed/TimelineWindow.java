/*
 * One window of a timeline, as BundleDecoder rebuilds it from a Bundle: its uid, media entry,
 * start times, seekable/dynamic/placeholder flags, live settings, default position, duration and
 * the range of periods it spans. The keys are those media3's Timeline.Window writes, plus one for
 * the uid; a window read without a uid gets DEFAULT_UID.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class TimelineWindow {
    public static final Object DEFAULT_UID = new Object();

    public static final String KEY_MEDIA_ITEM = Util.intToStringMaxRadix(1);
    public static final String KEY_PRESENTATION_START_TIME_MS = Util.intToStringMaxRadix(2);
    public static final String KEY_WINDOW_START_TIME_MS = Util.intToStringMaxRadix(3);
    public static final String KEY_ELAPSED_REALTIME_EPOCH_OFFSET_MS = Util.intToStringMaxRadix(4);
    public static final String KEY_IS_SEEKABLE = Util.intToStringMaxRadix(5);
    public static final String KEY_IS_DYNAMIC = Util.intToStringMaxRadix(6);
    public static final String KEY_LIVE_SETTINGS = Util.intToStringMaxRadix(7);
    public static final String KEY_IS_PLACEHOLDER = Util.intToStringMaxRadix(8);
    public static final String KEY_DEFAULT_POSITION_US = Util.intToStringMaxRadix(9);
    public static final String KEY_DURATION_US = Util.intToStringMaxRadix(10);
    public static final String KEY_FIRST_PERIOD_INDEX = Util.intToStringMaxRadix(11);
    public static final String KEY_LAST_PERIOD_INDEX = Util.intToStringMaxRadix(12);
    public static final String KEY_POSITION_IN_FIRST_PERIOD_US = Util.intToStringMaxRadix(13);
    public static final String KEY_UID = Util.intToStringMaxRadix(14);

    public Object uid;
    public MediaEntry mediaEntry;
    public long presentationStartTimeMs;
    public long windowStartTimeMs;
    public long elapsedRealtimeEpochOffsetMs;
    public boolean isSeekable;
    public boolean isDynamic;
    public LiveSettings liveSettings;
    public boolean isPlaceholder;
    public long defaultPositionUs;
    public long durationUs;
    public int firstPeriodIndex;
    public int lastPeriodIndex;
    public long positionInFirstPeriodUs;

    /** Stores every field but the placeholder flag, which the caller sets on its own. */
    public TimelineWindow set(Object uid, MediaEntry mediaEntry, long presentationStartTimeMs,
            long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, boolean isSeekable,
            boolean isDynamic, LiveSettings liveSettings, long defaultPositionUs, long durationUs,
            int firstPeriodIndex, int lastPeriodIndex, long positionInFirstPeriodUs) {
        this.uid = uid;
        this.mediaEntry = mediaEntry;
        this.presentationStartTimeMs = presentationStartTimeMs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.liveSettings = liveSettings;
        this.defaultPositionUs = defaultPositionUs;
        this.durationUs = durationUs;
        this.firstPeriodIndex = firstPeriodIndex;
        this.lastPeriodIndex = lastPeriodIndex;
        this.positionInFirstPeriodUs = positionInFirstPeriodUs;
        return this;
    }
}
