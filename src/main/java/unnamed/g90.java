/*
 * Listener told of a new target alpha.
 */
package unnamed;

public interface g90 {
    void d(float targetAlpha);
}
