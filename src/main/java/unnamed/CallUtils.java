/*
 * Vibration waveforms (alternating off and on durations in ms, starting with off) of the call
 * vibration modes. OFF, and any mode that is not known, gives null: no vibration.
 */
package unnamed;

public final class CallUtils {
    private CallUtils() {
    }

    public static long[] vibrationPattern(String mode) {
        if (mode == null) {
            mode = "DEFAULT";
        }
        switch (mode) {
            case "DEFAULT":
            case "SILENT_ONLY":
                return new long[]{0L, 1000L, 1000L};
            case "SHORT":
                return new long[]{0L, 300L, 700L};
            case "LONG":
                return new long[]{0L, 2000L, 1000L};
            default:
                return null;
        }
    }
}
