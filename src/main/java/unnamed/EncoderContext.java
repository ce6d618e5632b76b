/*
 * Lets a value encoder write exactly one value for propertyKey through ValueWriter, with booleans
 * written as the integers 1 or 0. propertyKey starts null and nullable false; both are public and
 * passed unchanged to each write.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public final class EncoderContext implements ValueEncoderContext {
    public FieldDescriptor propertyKey;
    public boolean valueSet;
    public boolean nullable;
    public final ValueWriter writer;

    public EncoderContext(ValueWriter writer) {
        this.valueSet = false;
        this.nullable = false;
        this.writer = writer;
    }

    @Override
    public final ValueEncoderContext encodeString(String value) throws IOException {
        // valueSet is never reset, so one instance encodes at most one value; a second string or
        // boolean throws EncodingException.
        if (this.valueSet)
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        this.valueSet = true;
        writer.writeObject(this.propertyKey, value, this.nullable);
        return this;
    }

    @Override
    public final ValueEncoderContext encodeBoolean(boolean value) throws IOException {
        if (this.valueSet) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.valueSet = true;
        this.writer.writeInt(this.propertyKey, value ? 1 : 0, this.nullable);
        return this;
    }

}
