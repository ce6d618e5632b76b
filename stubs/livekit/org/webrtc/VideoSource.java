/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a video source fed by a
 * capturer. Frames it receives are scaled down to the adapted output format and handed to every
 * enabled track made from it.
 */
package livekit.org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile int maxWidth;
    private volatile int maxHeight;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            deliverFrame(VideoSource.this, frame);
        }
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /** Frames wider or taller than this box (either orientation) are scaled down to fit. */
    public void adaptOutputFormat(int width, int height, int fps) {
        maxWidth = Math.max(width, height);
        maxHeight = Math.min(width, height);
    }

    /** Delivers one frame to the tracks, after the output adaptation. */
    public static void deliverFrame(VideoSource source, VideoFrame frame) {
        if (source.disposed) {
            return;
        }
        VideoFrame out = frame;
        int longSide = Math.max(frame.getRotatedWidth(), frame.getRotatedHeight());
        int shortSide = Math.min(frame.getRotatedWidth(), frame.getRotatedHeight());
        if (source.maxWidth > 0 && (longSide > source.maxWidth || shortSide > source.maxHeight)) {
            double scale = Math.min((double) source.maxWidth / longSide, (double) source.maxHeight / shortSide);
            int w = (int) Math.round(frame.getRotatedWidth() * scale) & ~1;
            int h = (int) Math.round(frame.getRotatedHeight() * scale) & ~1;
            out = new VideoFrame(w, h, 0, frame.getTimestampNs());
        }
        for (VideoTrack track : source.tracks) {
            track.deliver(out);
        }
    }
}
