/*
 * Constructor of new instances of one type.
 */
package unnamed;

public interface InstanceConstructor {
    Object construct();
}
