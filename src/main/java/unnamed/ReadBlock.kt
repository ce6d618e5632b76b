/*
 * One read for StoreConnection.readScope: its kind and its argument (null when it takes none).
 */
package unnamed

class ReadBlock(val kind: Int, val argument: Any?)
