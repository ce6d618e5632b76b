/*
 * The result a callback is given.
 */
package unnamed;

public interface CallbackResult {
}
