/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the MediaCodec decoder
 * factory. The host has no hardware video decoders, so its list is empty.
 */
package livekit.org.webrtc;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
    public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
