/*
 * The music session as PlaybackBridge drives it: media3's MediaController, connected to the
 * session of AudioPlaybackService, which plays the queue. PlayerWrapper(scope, bridge) builds the
 * controller for the service's SessionToken and suspends until the service has accepted it; a
 * failed connection throws, so the bridge retries on its next call.
 */
package unnamed

import android.content.ComponentName
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import top.normetix.migration.AudioPlaybackService

typealias PlayerWrapper = MediaController

suspend fun PlayerWrapper(scope: CoroutineScope, bridge: PlaybackBridge): PlayerWrapper {
    val context = bridge.activity.applicationContext
    val token = SessionToken(context, ComponentName(context, AudioPlaybackService::class.java))
    val future = MediaController.Builder(context, token).buildAsync()
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { MediaController.releaseFuture(future) }
        future.addListener({
            continuation.resumeWith(runCatching { future.get() })
        }, MoreExecutors.directExecutor())
    }
}
