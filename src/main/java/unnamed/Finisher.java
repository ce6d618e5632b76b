/*
 * Finishes a piece of work once everything it held has been released.
 */
package unnamed;

public interface Finisher {
    void finish();
}
