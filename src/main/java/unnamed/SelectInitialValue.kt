/*
 * Emits exactly one value per call, taking the collector and the whole value array at once. An
 * empty array also yields Placeholder.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the first value that differs from [Placeholder], or [Placeholder] when every value equals it.
 */
class SelectInitialValue : suspend (FlowCollector<SourceState>, Array<SourceState>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<SourceState>, values: Array<SourceState>) {
        collector.emit(values.firstOrNull { it != Placeholder } ?: Placeholder)
    }
}
