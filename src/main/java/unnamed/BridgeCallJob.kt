/*
 * One call on the playback channel, run as a coroutine in the PlaybackBridge's scope: it hands the
 * call to handlePlaybackCommand, which answers the result. completion is unused (null from
 * TaggedHandler kind 12).
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class BridgeCallJob(
    val call: MethodCall,
    val bridge: PlaybackBridge,
    val result: MethodResult,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        handlePlaybackCommand(call, bridge, result)
    }
}
