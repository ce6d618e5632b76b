/*
 * The object a DelegateWrapper stands for.
 */
package unnamed;

public interface Delegate {
}
