/*
 * A reason why sniffing a media file failed (media3's SniffFailure), such as a file that is or is
 * not fragmented when the extractor expected otherwise.
 */
package unnamed;

import androidx.media3.extractor.SniffFailure;

public interface DecodeStep extends SniffFailure {
}
