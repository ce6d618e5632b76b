/*
 * Initializes the WebRTC library once per process and builds peer connection factories: one with
 * the given video codec lists for video calls, and one shared audio-only factory (kept in
 * CallManager.sharedFactory) for calls without video.
 */
package unnamed;

import android.content.Context;

import livekit.org.webrtc.PeerConnectionFactory;

public final class FactoryInitializer {
    private boolean initialized;

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext())
                .createInitializationOptions());
        initialized = true;
    }

    public PeerConnectionFactory create(Context context, VideoCodecFactories codecs) {
        init(context);
        return PeerConnectionFactory.builder()
                .setVideoEncoderFactory(codecs)
                .setVideoDecoderFactory(codecs.decoderFactory)
                .createPeerConnectionFactory();
    }

    public synchronized PeerConnectionFactory create(Context context) {
        PeerConnectionFactory factory = CallManager.sharedFactory;
        if (factory == null) {
            init(context);
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
            CallManager.sharedFactory = factory;
        }
        return factory;
    }
}
