/*
 * How a chat notification vibrates: the app's own pattern, the system's default (no pattern of
 * its own), or not at all.
 */
package unnamed;

public enum VibrationType {
    NORMETIX(new long[] {0, 120, 100, 120}),
    DEFAULT(null),
    OFF(null);

    public final long[] pattern;

    VibrationType(long[] pattern) {
        this.pattern = pattern;
    }
}
