/*
 * Constructor of new instances of one type.
 */
package unnamed;

public interface fb1 {
    Object g();
}
