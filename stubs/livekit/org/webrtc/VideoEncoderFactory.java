/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a source of video
 * encoders, reduced to the list of codecs it can encode (the peer connection offers these).
 */
package livekit.org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
