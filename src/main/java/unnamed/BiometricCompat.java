/*
 * Guards use of the platform biometric prompt (android.hardware.biometrics.BiometricPrompt, API
 * 28 and up); on older systems it throws, and the caller reports the attempt as failed.
 */
package unnamed;

import android.os.Build;

public final class BiometricCompat {
    private BiometricCompat() {
    }

    public static void ensureSupported() {
        if (Build.VERSION.SDK_INT < 28) {
            throw new UnsupportedOperationException("BiometricPrompt needs API 28");
        }
    }
}
