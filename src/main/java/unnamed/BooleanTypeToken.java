/*
 * Token for a boolean value that orders, compares and hashes by a type code shared by all
 * instances plus its value, and prints as "true" or "false".
 */
package unnamed;

import java.util.Arrays;

public final class BooleanTypeToken extends TypeCodeBase {
    public final boolean value;

    public BooleanTypeToken(boolean value) {
        this.value = value;
    }

    @Override
    public final int typeCode() {
        return codeOf((byte) -32);
    }

    @Override
    public final int compareTo(Object obj) {
        TypeCodeBase other = (TypeCodeBase) obj;
        int otherCode = other.typeCode();
        int code = codeOf((byte) -32);
        // With equal type codes, false sorts before true.
        return code != otherCode ? code - other.typeCode() : (this.value ? 21 : 20) - (((BooleanTypeToken) other).value ? 21 : 20);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || BooleanTypeToken.class != obj.getClass()) {
            return false;
        }
        BooleanTypeToken other = (BooleanTypeToken) obj;
        return this.value == other.value;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the fixed type code with the value, which agrees with equals because that
        // compares only the class and the value.
        return Arrays.hashCode(new Object[]{Integer.valueOf(codeOf((byte) -32)), Boolean.valueOf(this.value)});
    }

    @Override
    public final String toString() {
        return Boolean.toString(this.value);
    }
}
