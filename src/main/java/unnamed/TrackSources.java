/*
 * Gives the current queue of media periods (ids), playing period first.
 */
package unnamed;

public interface TrackSources {
    RegularImmutableList getTracks();
}
