/*
 * A padding whose offsets are added to a position: g to its y and e to its z.
 */
package unnamed;

public class jv {
    public int g;
    public int e;
}
