/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a video track that
 * hands its frames to the sinks added to it while it is enabled (and, for a remote track, while
 * it should receive).
 */
package livekit.org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private volatile boolean shouldReceive = true;

    VideoTrack(String id) {
        super(id);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public void setShouldReceive(boolean shouldReceive) {
        this.shouldReceive = shouldReceive;
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }

    void deliver(VideoFrame frame) {
        if (disposed || !enabled || !shouldReceive) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
