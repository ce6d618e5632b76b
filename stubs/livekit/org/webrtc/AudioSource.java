/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the microphone source
 * that audio tracks read from.
 */
package livekit.org.webrtc;

public class AudioSource extends MediaSource {
}
