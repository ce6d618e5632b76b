/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the built-in software
 * encoders (VP8, VP9, AV1).
 */
package livekit.org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[]{new VideoCodecInfo("VP8"), new VideoCodecInfo("VP9"), new VideoCodecInfo("AV1")};
    }
}
