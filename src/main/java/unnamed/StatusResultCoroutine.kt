/*
 * Runs one of two result-producing steps chosen by mode and returns the result as Any.
 */
package unnamed

class StatusResultCoroutine(private val mode: Int, private val source: ResultRepository, private val defaultCode: Int, private val reload: Boolean) {
    suspend fun call(): Any {
        return when (mode) {
            // Mode 0 loads a CallResult; on failure the code is read from the source only when
            // reload is set, otherwise defaultCode is used.
            0 -> {
                val value = try {
                    source.load(reload) as CallResult
                } catch (e: Throwable) {
                    val code = if (reload) source.codeReader().readCode() else defaultCode
                    FailedResult(code, e)
                }
                KeyValuePair(value, reload)
            }
            else -> {
                // Any other mode runs a QueryBlock(3, null) query; a null list gives hash 0 in the
                // CodedResult.
                val list = (source.queryRunnerProvider.get() as QueryRunner).execute(
                    QueryBlock(
                        3,
                        null
                    )
                )
                val list2 = if (reload) {
                    source.codeReader().readCode()
                } else {
                    defaultCode
                }
                CodedResult(list?.hashCode() ?: 0, list2, list)
            }
        }
    }
}
