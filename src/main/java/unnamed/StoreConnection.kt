/*
 * An open store: readScope runs a QueryBlock on the stored data and gives the value it read.
 */
package unnamed

interface StoreConnection {
    suspend fun readScope(block: QueryBlock): Any?
}
