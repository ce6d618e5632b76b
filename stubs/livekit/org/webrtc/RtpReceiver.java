/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the receiving half of a
 * transceiver, holding the remote track.
 */
package livekit.org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
