/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the MediaCodec encoder
 * factory. The host has no hardware video encoders, so its list is empty.
 */
package livekit.org.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
