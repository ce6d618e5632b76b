/*
 * The state of a source that has not produced a value yet.
 */
package unnamed

object Placeholder : SourceState
