/*
 * The store side that UpdateDataCoroutine works on: its lazily opened connection, the coordinator
 * that keeps the data's version, and reading and writing the stored data.
 */
package unnamed

abstract class DataStoreBase {
    abstract val connection: Lazy<Any>
    abstract val coordinator: VersionCoordinator

    /** Writes the value and gives its new version. */
    abstract suspend fun writeData(value: Any?, updateCache: Boolean): Any

    /** Reads the current data as StoredData. */
    abstract suspend fun readData(requireLock: Boolean): Any
}
