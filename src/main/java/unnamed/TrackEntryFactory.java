/*
 * Factory of per-track entries: one entry for each track of a group, given the renderer type
 * and the tracks' support flags.
 */
package unnamed;

import androidx.media3.common.TrackGroup;

import com.google.common.collect.ImmutableList;

public interface TrackEntryFactory {
    ImmutableList create(int type, TrackGroup group, int[] values);
}
