/*
 * A value read from a store with the hash it had when it was read, so a later change to the same
 * object can be noticed.
 */
package unnamed

class StoredData(val value: Any?, val valueHash: Int)
