/*
 * Receives the platform biometric prompt's outcome: success unlocks through finishBiometric, an
 * error (including cancel) reports false. A single rejected attempt leaves the prompt open, so it
 * reports nothing.
 */
package unnamed;

import android.hardware.biometrics.BiometricPrompt;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final DoneFlag state;
    public final ResultCallback callback;

    public BiometricAuthCallback(DoneFlag state, ResultCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        AppLock.finishBiometric(state, callback, true);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        AppLock.finishBiometric(state, callback, false);
    }
}
