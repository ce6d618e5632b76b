/*
 * A state that a combined source can hold; Placeholder marks a source that has no value yet.
 */
package unnamed

interface SourceState
