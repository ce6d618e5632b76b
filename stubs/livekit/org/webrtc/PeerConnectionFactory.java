/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): makes peer connections,
 * audio and video sources and tracks. initialize must run once before a factory is built. The
 * video encoder factory's codecs are what the connections offer for video.
 */
package livekit.org.webrtc;

import android.content.Context;

import java.util.UUID;

public class PeerConnectionFactory {
    private static volatile boolean initialized;

    /** Options of the one-time library initialization. */
    public static class InitializationOptions {
        final Context applicationContext;

        InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        /** Builds the options. */
        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    /** Builds a factory. */
    public static class Builder {
        private VideoEncoderFactory encoderFactory;

        Builder() {
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        /** No video is decoded here, so the decoder factory is not kept. */
        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(encoderFactory);
        }
    }

    final VideoEncoderFactory encoderFactory;
    private volatile boolean disposed;

    PeerConnectionFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public static void initialize(InitializationOptions options) {
        if (options.applicationContext == null) {
            throw new IllegalArgumentException("applicationContext");
        }
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkAlive();
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkAlive();
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        checkAlive();
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkAlive();
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    /** Null when the configuration or the observer is missing. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        checkAlive();
        if (configuration == null || observer == null) {
            return null;
        }
        return new PeerConnection(this, configuration, observer);
    }

    public void dispose() {
        disposed = true;
    }

    static String newTrackId() {
        return UUID.randomUUID().toString();
    }

    private void checkAlive() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }
}
