/*
 * Receives the one reply of an asynchronous request, such as a location lookup that answers a map
 * or null.
 */
package unnamed;

public interface ReplyCallback {

    void reply(Object reply);
}
