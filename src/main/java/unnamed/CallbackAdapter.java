/*
 * The callback set on a value source, tied to its owner; kind names the owner's role.
 */
package unnamed;

public final class CallbackAdapter {
    public final int kind;
    public final Object owner;

    public CallbackAdapter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
