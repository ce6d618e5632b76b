/*
 * A labelled span inside an ad group, from startUs to endUs.
 */
package unnamed;

import androidx.media3.common.util.Util;

/**
 * Holds a span inside an ad group, from startUs to endUs, with a label.
 */
public final class AdMarker {
    /**
     * These Bundle keys are built the same way as AdGroup's keys, from Util.intToStringMaxRadix of
     * 0, 1 and 2.
     */
    public static final String KEY_START_US = Util.intToStringMaxRadix(0);
    public static final String KEY_END_US = Util.intToStringMaxRadix(1);
    public static final String KEY_LABEL = Util.intToStringMaxRadix(2);

    public final long startUs;
    public final String label;
    public final long endUs;

    /**
     * The label comes between the two times in the argument order, so callers pass start, label,
     * end.
     */
    public AdMarker(long startUs, String label, long endUs) {
        this.startUs = startUs;
        this.label = label;
        this.endUs = endUs;
    }
}
