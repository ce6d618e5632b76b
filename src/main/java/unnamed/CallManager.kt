/*
 * Bridges a Flutter method channel and event channel to native call handling. It covers microphone
 * and camera permission prompts, lock-screen display, ringing, audio routing and tones, and WebRTC
 * peer sessions with a local camera preview. Each incoming method call runs as a coroutine on the
 * main dispatcher, and its return value or exception message goes back through the channel result.
 * Events such as video sizes, camera loss and actions are posted to the main looper and reach
 * whichever sink is listening. A manager-wide generation counter, plus one per peer, lets stop,
 * reset or camera-loss calls invalidate camera starts still suspended on a permission prompt or on
 * the camera itself.
 */
package unnamed

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.renderer.FlutterRenderer
import unnamed.BinaryMessenger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.HardwareVideoDecoderFactory
import livekit.org.webrtc.HardwareVideoEncoderFactory
import livekit.org.webrtc.IceCandidate
import livekit.org.webrtc.PeerConnection
import livekit.org.webrtc.PeerConnectionFactory
import livekit.org.webrtc.RtcCertificatePem
import livekit.org.webrtc.SessionDescription
import livekit.org.webrtc.SoftwareVideoDecoderFactory
import livekit.org.webrtc.SoftwareVideoEncoderFactory
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import kotlin.coroutines.resume
import top.normetix.client.MainActivity
import top.normetix.migration.CallService

/**
 * The activity may be null; then "media" and "video" report false, the screen-off receiver is
 * never registered, and window and lock-screen flags are left alone.
 */
class CallManager(
    internal val context: Context,
    channelRegistrar: BinaryMessenger,
    private val activity: MainActivity?,
    internal val renderer: FlutterRenderer?,
) : StreamHandler {
    private val methodChannel = ChannelWrapper(channelRegistrar, "top.normetix/call")
    private val eventChannel = EventStreamChannel(channelRegistrar, "top.normetix/call_events")
    /**
     * SupervisorJob keeps one failed method-call coroutine from cancelling the others, and
     * Main.immediate runs each handler on the main thread, so the maps and counters below are
     * changed from main-thread coroutines.
     */
    @JvmField internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var eventSink: EventSink? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds at most one certificate, because "certificate" clears the map before storing a new
     * one; an older handle then fails the lookup in "peerCreate".
     */
    private val certificates = mutableMapOf<String, RtcCertificatePem>()
    /**
     * Keyed by a random UUID; "peerCreate" disposes every existing peer before adding its own, so
     * at most one entry remains after it.
     */
    internal val peers = mutableMapOf<String, PeerSession>()
    private val screenOffReceiver = ScreenOffReceiver(this)
    private val audioRouter = AudioRouter(context)
    @JvmField internal val ringer = CallRingtonePlayer(context)
    /**
     * Captured once at construction and only for the answer or show actions; "launch" hands it out
     * a single time and then clears it.
     */
    private var pendingLaunchIntent = activity?.intent?.takeIf { it.action == "top.normetix.migration.CALL_ANSWER" || it.action == "top.normetix.migration.CALL_SHOW" }
    /**
     * Continuations of suspended permission prompts, completed by whoever receives the permission
     * result; dispose and onCameraLost complete them with false so waiting calls do not hang.
     */
    @JvmField var pendingMicPermission: BooleanCallback? = null
    @JvmField var pendingCameraPermission: BooleanCallback? = null
    /**
     * Incremented by every stop, surface reset or camera loss; a preview start compares its
     * captured value after each suspension and gives up if it changed.
     */
    internal var generation = 0
    private var peerFactory: PeerConnectionFactory? = null
    internal var eglBase: EglBase? = null
    private var callSession: CallCameraController? = null
    private var showWhenLocked = false

    init {
        activeManagers.add(this)
        if (activity != null) {
            ContextCompat.registerReceiver(context, screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        CallStateHolder.initialize(context)
        eventChannel.setStreamHandler(this)
        methodChannel.setMessageHandler { call, result ->
            scope.launch {
                try {
                    // Missing arguments become an empty map, so required-argument casts inside
                    // handleMethodCall throw and come back as a "call" error with the exception
                    // message.
                    result.success(handleMethodCall(call.method, call.arguments<Map<String, Any?>>() ?: emptyMap()))
                } catch (e: Exception) {
                    result.error("call", e.message, null)
                }
            }
        }
    }

    /**
     * Returns false without prompting when the app cannot show over the lock screen, when force is
     * false and permission is missing, or when another camera prompt is already pending. After a
     * grant it checks the lock-screen condition again, since that can change while the dialog is
     * shown.
     */
    suspend fun requestCameraPermission(force: Boolean): Boolean {
        if (!canShowOnLockScreen()) return false
        val activity = checkNotNull(activity)
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return true
        if (!force || pendingCameraPermission != null) return false
        // Resumes with the value passed to pendingCameraPermission, or with false when
        // onCameraLost or dispose invokes it.
        val granted = suspendCancellableCoroutine<Boolean> { continuation ->
            pendingCameraPermission = BooleanCallback { result -> continuation.resume(result) }
            // 22898: camera permission request code
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 22898)
        }
        return granted && canShowOnLockScreen()
    }

    /**
     * Completes pending prompts with false, releases camera pipelines through onCameraLost, then
     * disposes peers, the preview session and its textures, the factory and the EGL base. The
     * scope is cancelled before the channel handlers are detached, which stops method calls still
     * in flight.
     */
    fun dispose() {
        activeManagers.remove(this)
        // unregisterReceiver throws when the receiver is not registered, so the call is wrapped.
        if (activity != null) runCatching { context.unregisterReceiver(screenOffReceiver) }
        pendingMicPermission?.onResult(false)
        pendingMicPermission = null
        onCameraLost()
        peers.values.forEach { peer -> peer.dispose() }
        peers.clear()
        certificates.clear()
        // Wrapped so a failure while releasing the session does not skip the factory and EGL
        // teardown that follows.
        runCatching {
            callSession?.let { session ->
                session.release()
                session.preview.renderer.release()
                session.preview.texture.release()
            }
        }
        callSession = null
        peerFactory?.dispose()
        peerFactory = null
        eglBase?.release()
        eglBase = null
        ringer.stopRinging()
        audioRouter.stop()
        showWhenLocked = false
        // Undoes the lock-screen and turn-screen-on flags that "openScreen" may have set.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(false)
            activity.setTurnScreenOn(false)
        }
        scope.cancel()
        eventSink = null
        eventChannel.setStreamHandler(null)
        methodChannel.setMessageHandler(null)
    }

    override fun onListen(arguments: Any?, events: EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Posting to the main looper lets this be called from any thread; if no Dart listener is
     * attached, the event is dropped.
     */
    fun sendEvent(map: Map<String, Any?>) {
        mainHandler.post { eventSink?.success(map) }
    }

    /**
     * Emits {"type":"action","action":type,"key":key}; like every event, it is delivered only
     * while a listener is attached.
     */
    fun sendAction(type: String, key: String) {
        sendEvent(mapOf("type" to "action", "action" to type, "key" to key))
    }

    /**
     * Dispatches by method name; the returned value becomes the channel result, null meaning no
     * value. Any exception, including one for an unknown name, becomes an error. A bare return
     * inside a branch exits this whole function with that value.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    suspend fun handleMethodCall(method: String, args: Map<String, Any?>): Any? {
        // "media" needs only an activity, while "video" also needs the renderer and
        // Coroutines.isSupported, the same conditions createPeerConnectionFactory checks before
        // building anything.
        return when (method) {
            "media" -> activity != null
            "video" -> activity != null && renderer != null && Coroutines.isSupported(context)
            "microphone" -> ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            "requestMicrophone" -> {
                // Throws without an activity. If permission is already granted it returns true at
                // once without prompting.
                val activity = checkNotNull(activity)
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) true else {
                    // An overlapping second request fails the check and returns an error instead
                    // of replacing the first continuation.
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        check(pendingMicPermission == null)
                        pendingMicPermission = BooleanCallback { result -> continuation.resume(result) }
                        // 22897: microphone permission request code
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 22897)
                    }
                }
            }
            "openScreen" -> {
                // Acts only while ChatNotifier.inAppActive and on API 27 or higher. Setting
                // showWhenLocked lets canShowOnLockScreen allow camera use over the keyguard
                // afterwards.
                if (activity != null && ChatNotifier.inAppActive) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        activity.setShowWhenLocked(true)
                        activity.setTurnScreenOn(true)
                        showWhenLocked = true
                    }
                }
                null
            }
            "launch" -> {
                // An intent with the answer action and callKey "k" yields
                // {"action":"answer","key":"k"}; a second "launch" then returns null.
                pendingLaunchIntent?.let { intent ->
                    pendingLaunchIntent = null
                    mapOf(
                        "action" to if (intent.action == "top.normetix.migration.CALL_ANSWER") "answer" else "show",
                        "key" to intent.getStringExtra("callKey")
                    )
                }
            }
            "ringStart" -> {
                ringer.startRinging()
                null
            }
            "ringStop" -> {
                ringer.stopRinging()
                null
            }
            "surface" -> {
                // A missing or non-map "call" argument means no call is shown. Screen-on and
                // lock-screen flags are cleared, and incrementing generation makes any preview
                // start still waiting give up before the session is released.
                val messageKey = args["call"] as? Map<String, Any?>
                CallService.clearCall(context, messageKey)
                if (messageKey == null) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (messageKey == null) {
                    showWhenLocked = false
                    if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        activity.setShowWhenLocked(false)
                        activity.setTurnScreenOn(false)
                    }
                    generation += 1
                    callSession?.release()
                }
                null
            }
            "certificate" -> {
                checkNotNull(activity)
                // Certificate generation runs on the Default dispatcher to keep the main thread
                // free; the branch continues on main afterwards.
                val pem = withContext(Dispatchers.Default) { RtcCertificatePem.generateCertificate() }
                val handle = UUID.randomUUID().toString()
                certificates.clear()
                certificates[handle] = pem
                // Base64 body of the PEM certificate without its armor lines
                val body = pem.certificate.lineSequence().filterNot { line -> line.startsWith("-----") }.joinToString("").trim()
                // The fingerprint is a SHA-256 digest of the DER bytes decoded from that body,
                // returned as a raw byte array.
                mapOf(
                    "handle" to handle,
                    "fingerprint" to MessageDigest.getInstance("SHA-256").digest(Base64.decode(body, Base64.DEFAULT))
                )
            }
            "peerCreate" -> {
                checkNotNull(activity)
                // A missing or unknown certificate handle, or missing servers, throws and becomes
                // an error.
                val certificateId = args["certificate"] as String
                val certificate = checkNotNull(certificates[certificateId])
                // Entries with an empty "urls" list are dropped, and a missing username or
                // credential becomes an empty string; for [{urls:[]}, {urls:["stun:a"]}] one
                // server is built.
                val servers = (args["servers"] as List<*>).map { server -> server as Map<*, *> }.filter { item -> (item["urls"] as List<*>).isNotEmpty() }.map { server ->
                    PeerConnection.IceServer.builder((server["urls"] as List<*>).map { url -> url.toString() }).setUsername(server["username"] as? String ?: "").setPassword(server["credential"] as? String ?: "").createIceServer()
                }
                val peerId = UUID.randomUUID().toString()
                // Only one peer lives at a time, so the old peers are disposed before the new one
                // is stored.
                peers.values.forEach { peer -> peer.dispose() }
                peers.clear()
                // Each flag is true only when the argument is exactly true; an absent value or any
                // other value counts as false.
                peers[peerId] = PeerSession(
                    this,
                    peerId,
                    certificate,
                    servers,
                    args["relayOnly"] == true,
                    args["video"] == true,
                    args["offerer"] == true
                )
                peerId
            }
            "peerOffer" -> {
                val peer = findPeer(args)
                peer.createOffer(args["iceRestart"] == true)
            }
            "peerAnswer" -> findPeer(args).createAnswer()
            "peerLocal" -> {
                val peer = findPeer(args)
                // Any "offer" value other than true selects ANSWER.
                val type = if (args["offer"] == true) SessionDescription.Type.OFFER else SessionDescription.Type.ANSWER
                val sdp = args["sdp"] as String
                peer.awaitSdpUnit { observer -> peer.peerConnection.setLocalDescription(observer, SessionDescription(type, sdp)) }
                null
            }
            "peerRemote" -> {
                val peer = findPeer(args)
                peer.setRemoteDescription(if (args["offer"] == true) SessionDescription.Type.OFFER else SessionDescription.Type.ANSWER, args["sdp"] as String)
                null
            }
            "peerCandidate" -> {
                val peer = findPeer(args).peerConnection
                // "mid" may be null. "index" accepts any Number, so 0.0 from Dart becomes 0.
                peer.addIceCandidate(IceCandidate(args["mid"] as? String, (args["index"] as Number).toInt(), args["candidate"] as String))
                null
            }
            "peerClose" -> {
                // An unknown peer id is ignored here, while findPeer-based methods throw for it.
                peers.remove(args["peer"] as String)?.let { peer -> peer.dispose() }
                null
            }
            "audioStart" -> {
                // A second start is a no-op. The first records the audio mode in use before
                // switching to communication mode and begins with the speaker off.
                audioRouter.run {
                    if (!active) {
                        active = true
                        savedMode = audioManager.mode
                        audioManager.requestAudioFocus(focusRequest)
                        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                        setSpeaker(false)
                    }
                }
                null
            }
            "audioStop" -> {
                audioRouter.stop()
                null
            }
            "speaker" -> {
                audioRouter.setSpeaker(args["on"] == true)
                // Returns the router's speakerOn state after the change, not the requested value.
                audioRouter.speakerOn
            }
            "tone" -> {
                // A missing or unrecognised kind stops any current tone.
                when (args["kind"]) {
                    "ringback" -> audioRouter.play(ToneGenerator.TONE_SUP_RINGTONE, -1)
                    "busy" -> audioRouter.play(ToneGenerator.TONE_SUP_BUSY, 2500)
                    "hangup" -> audioRouter.play(ToneGenerator.TONE_PROP_PROMPT, 400)
                    else -> audioRouter.stopTone()
                }
                null
            }
            "keepScreenOn" -> {
                // Any "on" value other than true clears the flag; without an activity nothing
                // happens.
                activity?.window?.run { if (args["on"] == true) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                null
            }
            "peerLinkSample" -> withTimeoutOrNull(2000L) { findPeer(args).sampleLink() }
            "peerStable" -> findPeer(args).peerConnection.signalingState() == PeerConnection.SignalingState.STABLE
            "peerHasRemote" -> findPeer(args).peerConnection.remoteDescription != null
            "peerRestartIce" -> {
                findPeer(args).peerConnection.restartIce()
                null
            }
            "peerStats" -> withTimeoutOrNull(2000L) { findPeer(args).stats() }
            "previewStart" -> {
                // Example: with generation at 4 this start captures 5. If "previewStop" arrives
                // during the permission prompt, the counter becomes 6 and the start returns null.
                // A failed or timed-out start releases the session only when no newer request has
                // taken over; success returns the texture id.
                val generation = ++this.generation
                if (!requestCameraPermission(args["request"] == true) || generation != this.generation) return null
                val session = getOrCreateSession()
                val started = withTimeoutOrNull(8000L) { session.startCamera() }
                if (started == true && generation == this.generation) return session.preview.texture.id
                if (generation == this.generation) session.release()
                null
            }
            "previewStop" -> {
                // Also invalidates each peer's pending camera start, since peers keep their own
                // counters.
                generation += 1
                peers.values.forEach { peer -> peer.generation += 1 }
                callSession?.release()
                null
            }
            "previewSwitch" -> withTimeoutOrNull(8000L) { callSession?.switchCamera() } == true
            "peerCameraStart" -> {
                val peer = findPeer(args)
                // Throws when the peer has no video pipeline. After the prompt it also checks that
                // this peer is still the registered one, because peerCreate or peerClose can
                // replace it during the suspension.
                val generation = ++peer.generation
                val pipeline = checkNotNull(peer.videoPipeline)
                if (!requestCameraPermission(true) || peers[peer.peerId] !== peer || generation != peer.generation) return false
                val ready = withTimeoutOrNull(8000L) { pipeline.attachTrack() } == true
                // On failure or timeout both the peer's pipeline and the preview session are
                // released.
                if (!ready) {
                    pipeline.releaseTrack()
                    callSession?.release()
                }
                ready
            }
            "peerCameraSwitch" -> withTimeoutOrNull(8000L) { peers.values.firstNotNullOfOrNull { peer -> peer.videoPipeline }?.owner?.switchCamera() } == true
            "peerCameraStop" -> {
                // An unknown peer is ignored, but the preview session is released in any case.
                peers[args["peer"] as String]?.run {
                    generation += 1
                    videoPipeline?.releaseTrack()
                }
                callSession?.release()
                null
            }
            "peerMute" -> {
                // Only "muted" equal to true disables the audio track; any other value enables
                // it.
                findPeer(args).audioTrack.setEnabled(args["muted"] != true)
                null
            }
            "peerVideoSending" -> {
                // Sets the pipeline's enabled flag, then sets every sender encoding active or
                // inactive. The branch returns null early, with only the flag changed, when there
                // is no transceiver sender or no encodings.
                findPeer(args).videoPipeline?.run {
                    val sending = args["sending"] == true
                    enabled = sending
                    val sender = transceiver?.sender ?: return null
                    val parameters = sender.parameters
                    if (parameters.encodings.isEmpty()) return null
                    parameters.encodings.forEach { encoding -> encoding.active = sending }
                    sender.setParameters(parameters)
                }
                null
            }
            "peerVideoDisable" -> {
                // Besides stopping the pipeline, it marks it disposed and tells the remote video
                // track to stop receiving.
                peers[args["peer"] as String]?.run {
                    generation += 1
                    videoPipeline?.releaseTrack()
                    videoPipeline?.run {
                        disposed = true
                        releaseTrack()
                        videoTrack?.setShouldReceive(false)
                    }
                }
                callSession?.release()
                null
            }
            "peerTextures" -> {
                // Returns [local camera texture id, remote texture id], or null when the peer has
                // no video pipeline.
                val pipeline = findPeer(args).videoPipeline ?: return null
                listOf(pipeline.owner.preview.texture.id, pipeline.renderer.texture.id)
            }
            else -> throw IllegalArgumentException("unknown method")
        }
    }

    /**
     * Throws when "peer" is missing or unknown, which the channel reports as an error.
     */
    private fun findPeer(args: Map<String, Any?>): PeerSession = checkNotNull(peers[args["peer"] as String])

    /**
     * Built once and cached, under the same conditions "video" reports. The EGL base is stored
     * only after the factory is created and is released if creation throws. Each codec list is the
     * usable hardware codecs, empty if the hardware query throws, followed by software VP8;
     * hardware H264 and VP8 both usable gives [H264, VP8, VP8].
     */
    internal fun createPeerConnectionFactory(): PeerConnectionFactory {
        peerFactory?.let { return it }
        check(activity != null && renderer != null && Coroutines.isSupported(context))
        factoryInitializer.init(context)
        val eglBase = EglBase.create()
        val encoderFactory = HardwareVideoEncoderFactory(eglBase.eglBaseContext, false, false)
        val decoderFactory = HardwareVideoDecoderFactory(eglBase.eglBaseContext)
        val softwareEncoderFactory = SoftwareVideoEncoderFactory()
        val softwareDecoderFactory = SoftwareVideoDecoderFactory()
        val encoders = runCatching { encoderFactory.supportedCodecs.filter { codec -> Coroutines.isUsableCodec(codec) } }.getOrDefault(emptyList()) + softwareEncoderFactory.supportedCodecs.filter { codec -> codec.name == "VP8" }
        val decoders = runCatching { decoderFactory.supportedCodecs.filter { codec -> Coroutines.isUsableCodec(codec) } }.getOrDefault(emptyList()) + softwareDecoderFactory.supportedCodecs.filter { codec -> codec.name == "VP8" }
        try {
            val factory = factoryInitializer.create(context, VideoCodecFactories(encoders, encoderFactory, softwareEncoderFactory, decoders, decoderFactory, softwareDecoderFactory))
            this.eglBase = eglBase
            peerFactory = factory
            return factory
        } catch (e: Exception) {
            eglBase.release()
            throw e
        }
    }

    /**
     * Reuses an existing session. Building one first ensures the factory and EGL base exist, then
     * reports local frame sizes as "localSize" events and texture sizes through videoSize.
     */
    internal fun getOrCreateSession(): CallCameraController {
        callSession?.let { return it }
        val factory = createPeerConnectionFactory()
        val eglContext = checkNotNull(eglBase).eglBaseContext
        val renderer = checkNotNull(renderer)
        val session = CallCameraController(context, factory, eglContext, renderer, ::videoSize) { width, height ->
            sendEvent(
                hashMapOf(
                    "type" to "localSize",
                    "width" to width,
                    "height" to height,
                )
            )
        }
        callSession = session
        return session
    }

    /**
     * Completes a pending camera prompt with false, invalidates preview and peer camera starts,
     * and releases peer pipelines. The "cameraLost" event is sent only when a preview session
     * existed.
     */
    fun onCameraLost() {
        pendingCameraPermission?.onResult(false)
        pendingCameraPermission = null
        generation += 1
        peers.values.forEach { peer ->
            peer.generation += 1
            peer.videoPipeline?.releaseTrack()
        }
        val session = callSession ?: return
        session.release()
        sendEvent(mapOf("type" to "cameraLost", "unavailable" to false))
    }

    /**
     * Needs an activity and an in-app-active state; then it is true if "openScreen" set
     * showWhenLocked or the keyguard is not locked.
     */
    private fun canShowOnLockScreen(): Boolean {
        if (activity == null || !ChatNotifier.inAppActive) return false
        return showWhenLocked || !context.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked
    }

    /**
     * Passed to the camera controller as a callback, so texture sizes reach Dart as "videoSize"
     * events.
     */
    @JvmName("sendVideoSize")
    fun videoSize(texture: Long, width: Int, height: Int) {
        sendEvent(
            mapOf(
                "type" to "videoSize",
                "texture" to texture,
                "width" to width,
                "height" to height
            )
        )
    }

    internal companion object {
        /**
         * Shared by all instances; init adds each manager to activeManagers and dispose removes
         * it.
         */
        internal val factoryInitializer = FactoryInitializer()
        @JvmField internal val activeManagers = ArrayList<CallManager>()

        /**
         * Volatile, so a value written on one thread is seen by readers on other threads.
         */
        @Volatile @JvmField
        internal var sharedFactory: PeerConnectionFactory? = null
    }
}
