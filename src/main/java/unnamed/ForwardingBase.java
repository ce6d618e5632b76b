/*
 * Base of wrappers that forward to a ForwardTarget.
 */
package unnamed;

public abstract class ForwardingBase {
    public final ForwardTarget target;

    public ForwardingBase(ForwardTarget target) {
        this.target = target;
    }
}
