/*
 * Turns method calls and their reply envelopes into bytes and back. A decoded error envelope is
 * thrown as a PlatformCallError.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MethodCodec {

    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    ByteBuffer encodeErrorWithStacktrace(String errorCode, String errorMessage);

    Object decodeEnvelope(ByteBuffer envelope);
}
