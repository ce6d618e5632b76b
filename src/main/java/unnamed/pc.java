/*
 * The reflection helper's accessor for record classes; FrameHandler only reads vl1.a, which
 * makes vl1 ready before it reports an unexpected access failure.
 */
package unnamed;

public class pc {
}
