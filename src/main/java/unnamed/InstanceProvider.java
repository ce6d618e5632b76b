/*
 * Supplies an instance on demand, each call to get giving the provider's current instance.
 */
package unnamed;

public interface InstanceProvider {
    Object get();
}
