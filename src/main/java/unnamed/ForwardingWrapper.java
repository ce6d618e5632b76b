/*
 * A concrete ForwardingBase that only hands its ForwardTarget to the superclass constructor.
 */
package unnamed;

public final class ForwardingWrapper extends ForwardingBase {
   public ForwardingWrapper(ForwardTarget target) {

      super(target);
   }
}
