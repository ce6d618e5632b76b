/*
 * Builds one WebRTC connection per remote peer, runs its SDP offer/answer exchange as suspending
 * calls, and tears it all down. The init block picks a factory, creates the audio track,
 * configures the PeerConnection with a PeerObserver tied to the owner, and optionally wires a
 * remote video pipeline. The create and set calls wrap WebRTC's callback observers in cancellable
 * continuations through SdpContinuationObserver. Once a remote description is applied, the video
 * transceiver's track is attached to the owner's renderer, but only while owner.peers still maps
 * peerId to this session.
 */
package unnamed

import java.util.ArrayList

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import livekit.org.webrtc.AudioSource
import livekit.org.webrtc.AudioTrack
import livekit.org.webrtc.MediaConstraints
import livekit.org.webrtc.MediaStreamTrack
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.RtcCertificatePem
import livekit.org.webrtc.RtpTransceiver
import livekit.org.webrtc.SessionDescription
import livekit.org.webrtc.VideoTrack

// Per-peer WebRTC state: one PeerConnection with its own audio source and
// track, plus an optional pipeline that renders the peer's remote video.
class PeerSession(
    val owner: CallManager,
    val peerId: String,
    certificate: RtcCertificatePem,
    iceServers: List<PeerConnection.IceServer>,
    relayOnly: Boolean,
    includeVideo: Boolean,
    addVideoTransceiver: Boolean,
) {
    val audioSource: AudioSource
    val audioTrack: AudioTrack
    @JvmField val peerConnection: PeerConnection
    val videoPipeline: RemoteVideoTrackHolder?

    var retries = 0
    @JvmField var lastBytesSent = 0L
    @JvmField var lastBytesReceived = 0L
    var generation = 0

    @JvmField var lastSampleTime: Double = 0.0

    init {
        // Video sessions use the owner's factory, and audio-only sessions get one from
        // CallManager.factoryInitializer built with the owner's context.
        val factory = when {
            includeVideo -> owner.createPeerConnectionFactory()
            else -> CallManager.factoryInitializer.create(owner.context)
        }
        val source = factory.createAudioSource(MediaConstraints())
        audioSource = source
        audioTrack = factory.createAudioTrack("audio0", audioSource)

        // Unified Plan with max bundle and required RTCP mux puts all media on one transport.
        // relayOnly limits ICE to relay candidates, and continual gathering keeps collecting
        // candidates after the first set.
        val config = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            iceTransportsType = when {
                relayOnly -> PeerConnection.IceTransportsType.RELAY
                else -> PeerConnection.IceTransportsType.ALL
            }
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            keyType = PeerConnection.KeyType.ECDSA
            // The caller's certificate is used instead of one the factory would generate.
            this.certificate = certificate
            audioJitterBufferMaxPackets = 50
            audioJitterBufferFastAccelerate = true
            iceConnectionReceivingTimeout = 4000
        }
        // The observer gets this session while init is still running, so videoPipeline has not
        // been assigned yet at this point.
        val pc = factory.createPeerConnection(config, PeerObserver(owner, this))
            ?: error("PeerConnection could not be created")
        peerConnection = pc
        // addTrack returns null on failure, and checkNotNull turns that into an exception so
        // construction fails.
        checkNotNull(pc.addTrack(audioTrack, listOf("call")))

        if (includeVideo) {
            // setBitrate takes (min, current, max), so this sets a 400,000 bps starting bitrate
            // and leaves the bounds unchanged.
            pc.setBitrate(null, 400_000, null)
        }

        // A video session needs owner.eglBase and owner.renderer to be non-null, or construction
        // throws IllegalStateException.
        videoPipeline = when {
            includeVideo -> {
                val egl = owner.eglBase
                checkNotNull(egl)
                val renderer = checkNotNull(owner.renderer)
                RemoteVideoTrackHolder(
                    egl.eglBaseContext,
                    renderer,
                    owner::videoSize,
                    owner.getOrCreateSession(),
                )
            }
            else -> null
        }

        // With addVideoTransceiver false, no transceiver is added here, and setRemoteDescription
        // adopts one from the remote offer instead.
        if (videoPipeline != null && addVideoTransceiver) {
            videoPipeline.transceiver =
                checkNotNull(pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO))
        }
    }

    // Releases this peer's WebRTC objects; a failing step does not stop the others.
    fun dispose() {
        runCatching {
            val pipeline = videoPipeline
            if (pipeline != null) {
                val holder = pipeline.renderer
                pipeline.releaseTrack()
                // The sink is removed inside its own runCatching, so a failure there still lets
                // the track be cleared and the helper and surface released.
                runCatching { pipeline.videoTrack?.removeSink(holder.sink) }
                pipeline.videoTrack = null
                holder.renderer.release()
                holder.texture.release()
            }
        }
        // The connection is disposed before the audio track and source it was using.
        runCatching { peerConnection.dispose() }
        runCatching { audioTrack.dispose() }
        runCatching { audioSource.dispose() }
    }

    suspend fun createAnswer(): String {
        // This needs a remote offer to be applied already, and the continuation resumes with the
        // SessionDescription the observer reports.
        val answer = suspendCancellableCoroutine<SessionDescription> { cont ->
            peerConnection.createAnswer(SdpContinuationObserver(cont, 0), MediaConstraints())
        }
        return answer.description
    }

    suspend fun createOffer(retry: Boolean): String {
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            if (retry) {
                // IceRestart makes the offer carry new ICE credentials, so connectivity checks
                // begin again.
                mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
            }
        }
        val offer = suspendCancellableCoroutine<SessionDescription> { cont ->
            peerConnection.createOffer(SdpContinuationObserver(cont, 0), constraints)
        }
        return offer.description
    }

    // Suspends until the observer handed to [setter] reports the set operation's result.
    suspend fun awaitSdpUnit(setter: (SdpContinuationObserver) -> Unit) {
        suspendCancellableCoroutine<Unit> { cont ->
            setter(SdpContinuationObserver(cont, 1))
        }
    }

    suspend fun setRemoteDescription(type: SessionDescription.Type, sdp: String) {
        awaitSdpUnit { observer ->
            peerConnection.setRemoteDescription(observer, SessionDescription(type, sdp))
        }
        val pipeline = videoPipeline ?: return
        // The session may have been replaced in owner.peers while the set call was suspended, and
        // in that case the stale session leaves the pipeline untouched.
        if (owner.peers[peerId] !== this) return
        // On an incoming offer, the first video transceiver created by the remote side is adopted
        // and set to send and receive.
        if (pipeline.transceiver == null && type == SessionDescription.Type.OFFER) {
            pipeline.transceiver = peerConnection.transceivers
                .firstOrNull { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }
                .also { it?.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV) }
        }
        // The track is attached only once. If the pipeline is already disposed, receiving is
        // switched off on that track.
        if (pipeline.videoTrack == null) {
            val track = pipeline.transceiver?.receiver?.track() as? VideoTrack?
            pipeline.videoTrack = track
            if (pipeline.disposed && track != null) {
                track.setShouldReceive(false)
            }
            pipeline.videoTrack?.addSink(pipeline.renderer.sink)
        }
    }

    // Collects the connection's stats; MultiPurposeHelper.onStatsDelivered resumes with its
    // six-line summary.
    suspend fun stats(): List<String> = suspendCancellableCoroutine { cont ->
        peerConnection.getStats(MultiPurposeHelper(this, cont, 8))
    }

    // One sample of the selected candidate pair: round-trip time in ms, the outgoing bitrate
    // estimate and the byte counters; null while ICE has selected no pair.
    suspend fun sampleLink(): Map<String, Any?>? = suspendCancellableCoroutine { cont ->
        peerConnection.getStats { report ->
            val transport = report.statsMap.values.firstOrNull { it.type == "transport" }
            val pairId = transport?.members?.get("selectedCandidatePairId") as? String
            val pair = pairId?.let { report.statsMap[it] }?.members
            cont.resume(pair?.let {
                mapOf(
                    "rttMs" to (((it["currentRoundTripTime"] as? Number)?.toDouble() ?: 0.0) * 1000).toInt(),
                    "outgoingBitrate" to (it["availableOutgoingBitrate"] as? Number)?.toLong(),
                    "bytesSent" to (it["bytesSent"] as? Number)?.toLong(),
                    "bytesReceived" to (it["bytesReceived"] as? Number)?.toLong(),
                )
            })
        }
    }
}
