/*
 * Receives the single value of one field: a string or a boolean, returning itself for chaining.
 */
package unnamed;

import java.io.IOException;

public interface ValueEncoderContext {

    ValueEncoderContext encodeString(String value) throws IOException;

    ValueEncoderContext encodeBoolean(boolean value) throws IOException;
}
