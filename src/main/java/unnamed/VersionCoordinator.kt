/*
 * Keeps the version of a store's data, shared by everyone who writes to it.
 */
package unnamed

interface VersionCoordinator {
    suspend fun getVersion(): Any
}
