/*
 * Reply callback of a message sent to the other side; receives the decoded reply, or null.
 */
package unnamed;

public interface ReplyListener {
    void onReply(Object o);
}
