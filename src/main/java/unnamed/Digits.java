/*
 * A byte-to-text step for ByteEncoder.encode: kinds 3 and 4 write each byte as two lowercase hex
 * digits, so a key or digest becomes its hex string.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class Digits implements Function1<Object, Object> {
    public final int kind;

    public Digits(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return String.format("%02x", ((Byte) value) & 0xff);
    }
}
