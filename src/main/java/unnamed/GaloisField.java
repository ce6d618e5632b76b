/*
 * Does arithmetic in a finite field of size elements, defined by a primitive polynomial stored as
 * the bits of an int. The constructor fills exponent and logarithm tables of the powers of 2.
 * multiply, inverse and buildMonomial all work through those tables, and static instances cover
 * several field sizes.
 */
package unnamed;

public final class GaloisField {
    public static final GaloisField FIELD_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(19, 16, 1);
    public static final GaloisField FIELD_256_BASE_0 = new GaloisField(285, 256, 0);
    public static final GaloisField QR_CODE_FIELD = new GaloisField(301, 256, 1);
    public static final GaloisField DEFAULT_FIELD_256 = QR_CODE_FIELD;
    public static final GaloisField DEFAULT_FIELD_64 = FIELD_64;

    public final int primitive;
    public final int size;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;
    public final Polynomial one;

    public GaloisField(int primitive, int size, int b) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = b;
        this.expTable = new int[size];
        this.logTable = new int[size];
        // Each step doubles x and, on reaching size, XORs in primitive and masks to size-1; for
        // FIELD_16 (19) the values run 1, 2, 4, 8, then 16 XOR 19 = 3.
        int x = 1;
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & size - 1;
            }
        }
        // logTable[0] stays 0 because zero has no logarithm, which is why multiply and inverse
        // test for zero before looking it up.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zero = new Polynomial(this, new int[]{0});
        this.one = new Polynomial(this, new int[]{1});
    }

    /**
     * Returns an array of degree+1 entries with coefficient at index 0 and zeros after it; a zero
     * coefficient gives the shared zero polynomial, and a negative degree goes to Checks.fail.
     */
    public final Polynomial buildMonomial(int degree, int coefficient) {
        if (degree >= 0) {
            if (coefficient == 0) {
                return this.zero;
            }
            int[] coefficients = new int[(degree + 1)];
            coefficients[0] = coefficient;
            return new Polynomial(this, coefficients);
        }
        Checks.fail();
        return null;
    }

    public final int inverse(int a) {
        if (a != 0) {
            // In FIELD_16, inverse(3) uses log 3 = 4 and returns expTable[11] = 14; multiply(3,
            // 14) then gives expTable[15 % 15] = 1.
            return this.expTable[(this.size - this.logTable[a]) - 1];
        }
        throw new ArithmeticException();
    }

    public final int multiply(int a, int b) {
        // Zero is handled first because logTable has no valid entry for it; otherwise the logs add
        // modulo size-1.
        if (a == 0 || b == 0) {
            return 0;
        }
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toHexString(this.primitive));
        builder.append(this.size);
        return builder.toString();
    }
}
