/*
 * Handles the method calls that arrive on one channel and answers each through its result. An
 * exception it throws is answered as an "error" envelope.
 */
package unnamed;

import java.io.IOException;

public interface MethodHandler {

    void onMethodCall(MethodCall call, MethodResult result) throws IOException;
}
