/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a source of video
 * decoders, reduced to the list of codecs it can decode.
 */
package livekit.org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
