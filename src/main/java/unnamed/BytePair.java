/*
 * Splits an int's low byte into its top three and bottom five bits.
 */
package unnamed;

public final class BytePair {
    public final byte highBits;
    public final byte lowBits;

    public BytePair(int value) {
        this.highBits = (byte) (value & 0xe0);
        this.lowBits = (byte) (value & 0x1f);
    }
}
