/*
 * Hears the events of a media source's periods: a finished load, a load error, and data selected
 * for a period. The window index and the period id say which period the event is about.
 */
package unnamed;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public interface SourceEventListener {
    void onLoaded(int windowIndex, MediaPeriodId periodId, LoadEventInfo loadInfo);

    void onError(int windowIndex, MediaPeriodId periodId, Exception exception);

    void onSelected(int windowIndex, MediaPeriodId periodId, MediaLoadData loadData);
}
