/*
 * Loads a CallResult with reload on, turning any thrown error into a FailedResult that carries the
 * source's current code.
 */
package unnamed

class SuspendCallWrapper(private val source: ResultRepository) {
    suspend fun call(): KeyValuePair<CallResult, Boolean> {
        val value = try {
            source.load(true) as CallResult
        } catch (e: Throwable) {
            val code = source.codeReader().readCode()
            FailedResult(code, e)
        }
        return KeyValuePair(value, true)
    }
}
