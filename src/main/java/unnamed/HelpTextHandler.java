/*
 * A help-text handler: owner is the node it belongs to, whose helpText is the help text that the node's
 * semantics receive.
 */
package unnamed;

public class HelpTextHandler {
    public Owner owner;

    /** The node a help-text handler belongs to. */
    public static class Owner {
        public Object helpText;
    }
}
