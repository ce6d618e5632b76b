/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): an audio track;
 * disabling it mutes what is sent.
 */
package livekit.org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
