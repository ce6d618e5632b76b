/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a video codec name
 * with its format parameters, as the codec factories list them.
 */
package livekit.org.webrtc;

import java.util.Collections;
import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params == null ? Collections.emptyMap() : params;
    }

    @Override
    public String toString() {
        return name;
    }
}
