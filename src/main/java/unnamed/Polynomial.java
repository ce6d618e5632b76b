/*
 * A polynomial over a GaloisField, coefficients from the highest degree down. Leading zero
 * coefficients are dropped, so only the zero polynomial is written as {0}.
 */
package unnamed;

public final class Polynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public Polynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        if (firstNonZero == 0) {
            this.coefficients = coefficients;
        } else {
            this.coefficients = new int[coefficients.length - firstNonZero];
            System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
        }
    }
}
