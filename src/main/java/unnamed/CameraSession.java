/*
 * The parts of one running camera: the capturer, the video source it feeds, the local video track
 * made from that source, and the texture helper the camera draws into.
 */
package unnamed;

import livekit.org.webrtc.CameraVideoCapturer;
import livekit.org.webrtc.SurfaceTextureHelper;
import livekit.org.webrtc.VideoSource;
import livekit.org.webrtc.VideoTrack;

public final class CameraSession {
    public final CameraVideoCapturer capturer;
    public final VideoSource source;
    public final VideoTrack track;
    public final SurfaceTextureHelper helper;

    public CameraSession(CameraVideoCapturer capturer, VideoSource source, VideoTrack track, SurfaceTextureHelper helper) {
        this.capturer = capturer;
        this.source = source;
        this.track = track;
        this.helper = helper;
    }
}
