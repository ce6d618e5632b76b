/*
 * Each forwarded value carries delayMillis as its IndexedValue index, so every value from one
 * emitter shares the same index.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

/**
 * Forwards each collected value to [target] wrapped in an [IndexedValue], then yields so other coroutines can run.
 */
class DelayedEmitter(val target: SendChannel<IndexedValue<Any?>>, val delayMillis: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        target.send(IndexedValue(delayMillis, value))
        yield()
    }
}
