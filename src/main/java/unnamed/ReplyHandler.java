/*
 * Is told whether the framework handled a key event.
 */
package unnamed;

public interface ReplyHandler {

    void handleReply(boolean handled);
}
