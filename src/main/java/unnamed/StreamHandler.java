/*
 * Starts and stops the events of an event channel: onListen gets the sink to send them to, and
 * onCancel ends them.
 */
package unnamed;

public interface StreamHandler {

    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}
