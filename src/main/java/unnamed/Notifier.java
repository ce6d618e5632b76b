/*
 * Receives a notification: an int code with a payload (RunnableTask kind 0 hands them on).
 */
package unnamed;

public interface Notifier {
    void dispatch(int code, Object payload);
}
