/*
 * A position that a handler shifts in place by a padding's offsets.
 */
package unnamed;

public class Position {
    public int y;
    public int z;
}
