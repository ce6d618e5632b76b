/*
 * Converts StringBuffer values to and from JSON strings, mapping a JSON null to a null buffer and
 * a null buffer to a JSON null.
 */
package unnamed;

import java.io.IOException;

/**
 * Adapt a StringBuffer to and from Json.
 */
public class StringBufferAdapter extends JsonTypeAdapter {

    @Override
    public final Object read(JsonInput in) {
        // token 9 stands for a JSON null
        if (in.peek() == 9) {
            // The null token must be consumed so the reader moves past it.
            in.nextNull();
            return null;
        }
        return new StringBuffer(in.nextString());
    }


    @Override
    public final void write(JsonOutput out, Object value) throws IOException {
        StringBuffer stringBuffer = (StringBuffer) value;
        out.value(stringBuffer == null ? null : stringBuffer.toString());
    }
}
