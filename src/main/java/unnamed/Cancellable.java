/*
 * Something registered that can be taken back again.
 */
package unnamed;

public interface Cancellable {
    void cancel();
}
