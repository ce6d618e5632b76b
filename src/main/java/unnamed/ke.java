/*
 * Reply callback of a message sent to the other side; receives the decoded reply, or null.
 */
package unnamed;

public interface ke {
    void e(Object o);
}
