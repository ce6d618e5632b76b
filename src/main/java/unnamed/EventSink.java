/*
 * Sends events to the Dart side of an event channel: values, errors, and the end of the stream.
 */
package unnamed;

public interface EventSink {

    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
}
