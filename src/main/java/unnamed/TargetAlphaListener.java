/*
 * Listener told of a new target alpha.
 */
package unnamed;

public interface TargetAlphaListener {
    void onTargetAlpha(float targetAlpha);
}
