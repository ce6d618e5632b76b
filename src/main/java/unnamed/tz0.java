/*
 * A position that a handler shifts in place by a padding's offsets.
 */
package unnamed;

public class tz0 {
    public int y;
    public int z;
}
