/*
 * A help-text handler: i is the node it belongs to, whose R is the help text that the node's
 * semantics receive.
 */
package unnamed;

public class f50 {
    public Owner i;

    /** The node a help-text handler belongs to. */
    public static class Owner {
        public Object R;
    }
}
