/*
 * Tracks per-sample timing and position state; flush turns the stored anchor time, keyframe flag
 * and positions into one metadata record for the TrackOutput.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.extractor.TrackOutput;

public final class DecoderTimingState {
   public final TrackOutput output;
   public boolean seenFirst;
   public boolean isKeyframe;
   public long anchorTimeUs;
   public long lastReadUs;
   public long lastWriteUs;
   public int sampleCount;
   public boolean paused;
   public boolean dropping;
   public boolean stalled;
   public long startTimeUs;
   public boolean ended;
   public boolean hasKeyframe;

   public DecoderTimingState(TrackOutput output) {

      this.output = output;
   }

   public final void flush(int offset) {
      long anchorTimeUs = this.anchorTimeUs;
      if (anchorTimeUs != C.TIME_UNSET) {
         // Metadata is written only when a time is set and the positions differ; the size is their
         // difference cast to int, for example write 1500 and read 1000 give 500, with flag 1 when
         // isKeyframe.
         long lastWriteUs = this.lastWriteUs;
         long lastReadUs = this.lastReadUs;
         if (lastWriteUs != lastReadUs) {
            int flags = this.isKeyframe ? 1 : 0;
            this.output.sampleMetadata(anchorTimeUs, flags, (int)(lastWriteUs - lastReadUs), offset, null);
         }
      }

   }
}
