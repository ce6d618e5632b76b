/*
 * A typed value that orders first by its type code; codeOf gives the type code of an initial byte
 * (its top three bits).
 */
package unnamed;

public abstract class TypeCodeBase implements Comparable {
    public abstract int typeCode();

    public static int codeOf(byte initial) {
        return (initial & 0xFF) >> 5;
    }
}
