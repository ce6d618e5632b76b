/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a video codec name, as
 * the codec factories list them.
 */
package livekit.org.webrtc;

public class VideoCodecInfo {
    public final String name;

    VideoCodecInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
