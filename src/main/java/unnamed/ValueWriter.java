/*
 * Writes one field value under its descriptor; nullable says whether a missing value is allowed.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {

    void writeObject(FieldDescriptor field, Object value, boolean nullable) throws IOException;

    void writeInt(FieldDescriptor field, int value, boolean nullable) throws IOException;
}
