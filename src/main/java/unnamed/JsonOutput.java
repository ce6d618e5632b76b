/*
 * A stream of JSON being written: value writes one string, or null.
 */
package unnamed;

import java.io.IOException;

public interface JsonOutput {
    JsonOutput value(String value) throws IOException;
}
