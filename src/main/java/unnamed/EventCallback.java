/*
 * Receives an AudioSinkImpl's events for the renderer it belongs to (target); errors are logged.
 */
package unnamed;

import androidx.media3.common.util.Log;

public class EventCallback {
    public final Object target;

    public EventCallback(Object target) {
        this.target = target;
    }

    public void onError(Exception error) {
        Log.e("MediaCodecAudioRenderer", "Audio sink error", error);
    }
}
