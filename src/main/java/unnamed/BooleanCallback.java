/*
 * Receives a yes/no outcome once, such as whether a permission prompt was granted.
 */
package unnamed;

public interface BooleanCallback {
    void onResult(boolean value);
}
