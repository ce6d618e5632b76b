/*
 * The object a forwarding wrapper hands its work to.
 */
package unnamed;

public interface ForwardTarget {
}
