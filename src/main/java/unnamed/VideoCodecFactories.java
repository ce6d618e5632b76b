/*
 * The codec lists a video-capable PeerConnectionFactory is built with: it offers exactly the
 * chosen encoders (usable hardware codecs, then software VP8) and, through decoderFactory, the
 * chosen decoders. The hardware and software factories the lists came from are kept with them.
 */
package unnamed;

import java.util.List;

import livekit.org.webrtc.VideoCodecInfo;
import livekit.org.webrtc.VideoDecoderFactory;
import livekit.org.webrtc.VideoEncoderFactory;

public final class VideoCodecFactories implements VideoEncoderFactory {
    public final List<VideoCodecInfo> encoders;
    public final VideoEncoderFactory hardwareEncoderFactory;
    public final VideoEncoderFactory softwareEncoderFactory;
    public final List<VideoCodecInfo> decoders;
    public final VideoDecoderFactory hardwareDecoderFactory;
    public final VideoDecoderFactory softwareDecoderFactory;
    public final VideoDecoderFactory decoderFactory;

    public VideoCodecFactories(List<VideoCodecInfo> encoders, VideoEncoderFactory hardwareEncoderFactory,
                               VideoEncoderFactory softwareEncoderFactory, List<VideoCodecInfo> decoders,
                               VideoDecoderFactory hardwareDecoderFactory, VideoDecoderFactory softwareDecoderFactory) {
        this.encoders = encoders;
        this.hardwareEncoderFactory = hardwareEncoderFactory;
        this.softwareEncoderFactory = softwareEncoderFactory;
        this.decoders = decoders;
        this.hardwareDecoderFactory = hardwareDecoderFactory;
        this.softwareDecoderFactory = softwareDecoderFactory;
        this.decoderFactory = () -> decoders.toArray(new VideoCodecInfo[0]);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return encoders.toArray(new VideoCodecInfo[0]);
    }
}
