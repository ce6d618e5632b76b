/*
 * Runs one of two DataStore operations, selected by the constructor that was used. Mode 0 loads
 * the current value and its version into caller-owned Ref holders. Mode 1 performs a
 * read-transform-write update. invoke dispatches on mode and casts the two captured objects back
 * to the types that mode expects.
 */
package unnamed

import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class UpdateDataCoroutine private constructor(
    val mode: Int,
    val dataStore: DataStoreBase,
    val firstCapture: Any?,
    val secondCapture: Any?
) {
    constructor(newData: Ref.ObjectRef<Any?>, dataStore: DataStoreBase, version: Ref.IntRef) :
        this(0, dataStore, newData, version)

    constructor(dataStore: DataStoreBase, callerContext: CoroutineContext, transform: suspend (old: Any?) -> Any?) :
        this(1, dataStore, callerContext, transform)

    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(): Any? {
        return when (mode) {
            0 -> updateCase0(firstCapture as Ref.ObjectRef<Any?>, secondCapture as Ref.IntRef)
            else -> updateCase1(firstCapture as CoroutineContext, secondCapture as suspend (old: Any?) -> Any?)
        }
    }

    // Reads the stored value and its version; if the stored data is corrupted, writes the fallback value instead.
    suspend fun updateCase0(newData: Ref.ObjectRef<Any?>, version: Ref.IntRef) {
        try {
            newData.element = (dataStore.connection.value as StoreConnection).readScope(QueryBlock(3, null))
            version.element = (dataStore.coordinator.getVersion() as Number).toInt()
        } catch (e: CorruptedDataException) {
            // On corruption, newData.element still holds the value it had before the call. That
            // value is written, and the write's result becomes the version.
            version.element = (dataStore.writeData(newData.element, true) as Number).toInt()
        }
    }

    // Applies the transform to the current value and writes the result back when it changed.
    suspend fun updateCase1(callerContext: CoroutineContext, transform: suspend (old: Any?) -> Any?): Any? {
        val old = dataStore.readData(true) as StoredData
        // The transform runs in the caller's context, not the store's.
        val new = withContext(callerContext) { transform(old.value) }
        // The hash recorded at read time must still match the value. A transform that mutated the
        // old object in place therefore fails with IllegalStateException.
        check((old.value?.hashCode() ?: 0) == old.valueHash) {
            "Data in DataStore was mutated but DataStore is only compatible with Immutable types."
        }
        // An equal result skips the write. The new value is returned in both cases.
        if (old.value != new) {
            dataStore.writeData(new, true)
        }
        return new
    }
}
