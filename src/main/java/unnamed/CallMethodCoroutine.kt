/*
 * One "top.normetix/call" method call run as a coroutine (FrameHandler kind 2 starts it on the
 * manager's scope): the manager's answer becomes the reply, and any exception the "call" error
 * with its message. Missing arguments count as an empty map.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class CallMethodCoroutine(
    private val call: MethodCall,
    private val manager: CallManager,
    private val result: MethodResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            result.success(manager.handleMethodCall(call.method, call.arguments<Map<String, Any?>>() ?: emptyMap()))
        } catch (e: Exception) {
            result.error("call", e.message, null)
        }
    }
}
