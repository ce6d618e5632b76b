/*
 * Owns at most one WebRTC camera session feeding a preview sink. startCamera builds a
 * CameraSession and suspends until pendingResult is invoked. release resolves any waiter with
 * false, notifies stopListeners and disposes everything, which leaves the controller ready to
 * start again.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import livekit.org.webrtc.Camera2Enumerator
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.PeerConnectionFactory
import livekit.org.webrtc.SurfaceTextureHelper

class CallCameraController(
    val context: Context,
    val factory: PeerConnectionFactory,
    val eglContext: EglBase.Context,
    textureRenderer: io.flutter.embedding.engine.renderer.FlutterRenderer,
    videoSizeCallback: VideoSizeCallback,
    val listener: CallCameraListener,
) {

    val mainHandler = Handler(Looper.getMainLooper())
    val preview = SinkHolder(textureRenderer, eglContext, "call-preview", videoSizeCallback)
    val stopListeners = mutableSetOf<RemoteVideoTrackHolder>()

    /**
     * Non-null from just after the capturer is created until release, so a later startCamera
     * either waits on the pending start or returns at once.
     */
    var session: CameraSession? = null

    var pendingResult: ((Boolean) -> Unit)? = null

    suspend fun startCamera(): Boolean {
        val holder = preview
        if (session != null) {
            // With a session and no pending start, the camera is taken as running, so true returns
            // at once.
            val cb = pendingResult ?: return true
            return suspendCancellableCoroutine { cont ->
                // Chain onto the pending start so this caller gets the same result
                pendingResult = { result ->
                    cb(result)
                    cont.resume(result)
                }
            }
        }

        val enumerator = Camera2Enumerator(context)
        // The first front-facing device wins, otherwise the first device of any kind; an empty
        // device list gives false.
        val deviceName =
            enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
                ?: enumerator.deviceNames.firstOrNull() ?: return false

        val helper = SurfaceTextureHelper.create("ExampleCallCamera", eglContext) ?: return false
        val source = factory.createVideoSource(false)
        val track = factory.createVideoTrack("call-camera", source)

        val capturer = enumerator.createCapturer(deviceName, CallCameraEventsHandler(this, track))
        // Nothing has been stored on this path, so the parts made so far are disposed here.
        if (capturer == null) {
            track.dispose()
            source.dispose()
            helper.dispose()
            return false
        }

        session = CameraSession(capturer, source, track, helper)

        try {
            capturer.initialize(helper, context, source.capturerObserver)
            // Capture asks for 30 fps, but the source adapts its output to at most 1280x720 at 25
            // fps.
            source.adaptOutputFormat(1280, 720, 25)
            holder.renderer.setMirror(enumerator.isFrontFacing(deviceName))
            track.addSink(holder.sink)

            // pendingResult is set before startCapture so that a result reported during that call
            // still finds a waiter.
            return suspendCancellableCoroutine { cont ->
                pendingResult = { result -> cont.resume(result) }
                capturer.startCapture(1280, 720, 30)
            }
        } catch (e: Exception) {
            // release resolves any waiter with false before the error is rethrown.
            release()
            throw e
        }
    }

    suspend fun switchCamera(): Boolean = suspendCancellableCoroutine { cont ->
        val active = session?.capturer
        if (active == null) {
            cont.resume(false)
            return@suspendCancellableCoroutine
        }
        active.switchCamera(CallCameraSwitchHandler(this, cont))
    }

    fun release() {
        val active = session ?: return
        // Clearing session first makes a repeated release a no-op and lets startCamera begin anew.
        session = null

        pendingResult?.invoke(false)
        pendingResult = null
        // A copy is iterated so that listeners may change the set while they are being notified.
        stopListeners.toList().forEach {
            it.releaseTrack()
        }

        active.track.setEnabled(false)

        // Each disposal is guarded on its own, so one failure never skips the remaining cleanup.
        try {
            active.track.removeSink(preview.sink)
        } catch (e: Throwable) {
        }
        try {
            active.capturer.stopCapture()
        } catch (e: Throwable) {
        }
        try {
            active.capturer.dispose()
        } catch (e: Throwable) {
        }
        try {
            active.helper.dispose()
        } catch (e: Throwable) {
        }
        try {
            active.track.dispose()
        } catch (e: Throwable) {
        }
        try {
            active.source.dispose()
        } catch (e: Throwable) {
        }

        // Clear the preview and report a zero size once if one was known
        preview.renderer.clearImage()
        if (preview.frameWidth != 0 || preview.frameHeight != 0) {
            preview.frameWidth = 0
            preview.frameHeight = 0
            preview.sizeCallback.onVideoSizeChanged(preview.texture.id, 0, 0)
        }
    }
}
