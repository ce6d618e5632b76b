/*
 * A padding whose offsets are added to a position: offsetY to its y and offsetZ to its z.
 */
package unnamed;

public class Padding {
    public int offsetY;
    public int offsetZ;
}
