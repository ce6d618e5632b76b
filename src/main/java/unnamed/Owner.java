/*
 * The owner a held value was made for.
 */
package unnamed;

public interface Owner {
}
