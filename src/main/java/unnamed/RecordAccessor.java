/*
 * The reflection helper's accessor for record classes; FrameHandler only reads
 * ReflectionHelpers.RECORD_ACCESSOR, which makes ReflectionHelpers ready before it reports an
 * unexpected access failure.
 */
package unnamed;

public class RecordAccessor {
}
