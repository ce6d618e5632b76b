/*
 * Something that holds a resource and lets it go when released.
 */
package unnamed;

public interface Releasable {
    void release();
}
