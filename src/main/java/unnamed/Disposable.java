/*
 * Something that can be undone once it is no longer wanted.
 */
package unnamed;

public interface Disposable {
    void dispose();
}
