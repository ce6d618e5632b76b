/*
 * Converts values of one type to and from JSON: read takes the next value from a JsonInput, write
 * puts one value on a JsonOutput.
 */
package unnamed;

import java.io.IOException;

public abstract class JsonTypeAdapter {
    public abstract Object read(JsonInput in) throws IOException;

    public abstract void write(JsonOutput out, Object value) throws IOException;
}
