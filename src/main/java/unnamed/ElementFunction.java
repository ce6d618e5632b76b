/*
 * The element steps of AppUpdater, picked by kind: 7 gives a zip entry's name, 8 keeps names of
 * native libraries ("lib/<abi>/<file>"), 9 gives such a name's ABI folder, and 10 writes a byte as
 * two lowercase hex digits (for AppUpdater's digest and the secure store's key and table hashes).
 */
package unnamed;

import java.util.zip.ZipEntry;

import kotlin.jvm.functions.Function1;

public final class ElementFunction implements ObjectCallback, Function1 {
    public final int kind;

    public ElementFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 7:
                return ((ZipEntry) value).getName();
            case 8: {
                String name = (String) value;
                return name.startsWith("lib/") && name.indexOf('/', 4) > 4;
            }
            case 9: {
                String name = (String) value;
                return name.substring(4, name.indexOf('/', 4));
            }
            default:
                return String.format("%02x", (Byte) value);
        }
    }
}
