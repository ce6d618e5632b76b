/*
 * Hash of a long as Long.hashCode gives it: the high and low 32 bits combined by xor.
 */
package unnamed;

public final class NumberHashes {
    private NumberHashes() {
    }

    public static int hashLong(long value) {
        return Long.hashCode(value);
    }
}
