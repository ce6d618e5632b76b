/*
 * Checks one PIN attempt off the main thread: PBKDF2-HMAC-SHA256 (256 bits) of the PIN with the
 * stored salt and iteration count, compared with the stored hash in constant time. The outcome is
 * applied on the main thread, where the in-progress flag (AppLock.verifying) is cleared first. A
 * match ends the run of failures (and unlocks when asked) and the callback gets null. A miss is
 * counted; from the fifth failure in a row the next attempt must wait 30 s, doubling with each
 * further failure up to 15 minutes, and the callback gets the remaining wait (0 when there is
 * none). If the hash cannot be derived at all, nothing is counted and the callback gets the
 * current wait.
 */
package unnamed;

import android.os.SystemClock;
import java.security.MessageDigest;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PinVerificationTask implements Runnable {
    public final String pin;
    public final byte[] salt;
    public final int iterations;
    public final byte[] expectedHash;
    public final boolean shouldUnlock;
    public final ResultCallback callback;

    public PinVerificationTask(String pin, byte[] salt, int iterations, byte[] expectedHash,
                               boolean shouldUnlock, ResultCallback callback) {
        this.pin = pin;
        this.salt = salt;
        this.iterations = iterations;
        this.expectedHash = expectedHash;
        this.shouldUnlock = shouldUnlock;
        this.callback = callback;
    }

    /**
     * The wait after a number of failures in a row: none below 5, then 30000 ms doubling per
     * further failure, capped at 900000 ms (5 gives 30000, 7 gives 120000, 10 or more 900000).
     */
    public static long lockoutMillis(int failures) {
        return failures < 5 ? 0L : Math.min(30000L << Math.min(failures - 5, 10), 900000L);
    }

    @Override
    public void run() {
        Boolean matches;
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, iterations, 256)).getEncoded();
            matches = MessageDigest.isEqual(hash, expectedHash);
        } catch (Exception e) {
            matches = null;
        }
        Boolean outcome = matches;
        AppLock.mainHandler.post(() -> finish(outcome));
    }

    private void finish(Boolean matches) {
        AppLock.verifying = false;
        if (matches == null) {
            callback.accept(AppLock.getRetryDelayMillis());
        } else if (matches) {
            if (shouldUnlock) {
                AppLock.resetFailures();
            } else {
                AppLock.retryAtMillis = 0L;
                AppLock.prefs.edit().putInt("failures", 0).apply();
            }
            callback.accept(null);
        } else {
            int failures = AppLock.getFailureCount() + 1;
            AppLock.prefs.edit().putInt("failures", failures).commit();
            if (failures >= 5) {
                AppLock.retryAtMillis = SystemClock.elapsedRealtime() + lockoutMillis(failures);
            }
            callback.accept(AppLock.getRetryDelayMillis());
        }
    }
}
