/*
 * Puts the controller's camera video track on one transceiver's sender, and takes it off again.
 * attachTrack starts the camera through owner, sets the track, adds this holder to
 * owner.stopListeners and caps every encoding. releaseTrack removes the holder from stopListeners
 * and clears the sender's track. The trackAttached flag makes a second release do nothing.
 */
package unnamed

import livekit.org.webrtc.EglBase
import livekit.org.webrtc.RtpParameters
import livekit.org.webrtc.RtpTransceiver
import livekit.org.webrtc.VideoTrack

class RemoteVideoTrackHolder(
    context: EglBase.Context,
    renderer: io.flutter.embedding.engine.renderer.FlutterRenderer,
    listener: VideoSizeCallback,
    public val owner: CallCameraController) {
    public var disposed: Boolean = false
    public val renderer: SinkHolder = SinkHolder(renderer, context, "call-remote", listener)
    public var trackAttached: Boolean = false
    public var videoTrack: VideoTrack? = null
    public var transceiver: RtpTransceiver? = null
    public var enabled: Boolean = true

    fun releaseTrack() {
        owner.stopListeners.remove(this)
        // The holder is removed from stopListeners even when no track was ever attached.
        if (!trackAttached) return
        trackAttached = false
        try {
            val sender = transceiver?.sender
            sender?.setTrack(null, false)
        } catch (t: Throwable) {
            // Failures while detaching the track are ignored.
        }
    }

    suspend fun attachTrack(): Boolean {
        if (disposed) return false
        val sender = transceiver?.sender ?: return false
        if (!owner.startCamera()) return false
        val videoTrack = owner.session?.track ?: return false
        // Re-check after suspending: the holder may have been disposed or its sender replaced meanwhile.
        if (disposed || transceiver?.sender !== sender) return false

        // check throws if the sender refuses the track.
        check(sender.setTrack(videoTrack, false))
        trackAttached = true
        owner.stopListeners.add(this)
        val parameters = sender.parameters
        parameters.degradationPreference = RtpParameters.DegradationPreference.BALANCED
        parameters.encodings.forEach {
            // Each encoding is capped at 1,000,000 bps and 25 fps. Whether it is active follows
            // enabled.
            it.maxBitrateBps = 1000000
            it.maxFramerate = 25
            it.active = enabled
        }
        // With no encodings, setParameters is skipped. A rejected update throws
        // IllegalStateException.
        check(parameters.encodings.isEmpty() || sender.setParameters(parameters))
        return true
    }
}
