/*
 * Drives the PIN lock over the top.normetix/app_lock channel from a freshly started app. It covers
 * locking and unlocking, the lockout after wrong PINs and how it survives a process restart, the
 * allowed timeouts, and which methods are refused while locked. Every call except the last test's
 * goes through lock, which fails the test on any error reply.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.DartSide;
import unnamed.AppLock;
import unnamed.PinVerificationTask;

import static org.robolectric.Shadows.shadowOf;

/** The PIN lock through top.normetix/app_lock, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends AppHarness {

    /**
     * Fails with the reply's text when the method is not implemented or answers with an error;
     * otherwise gives back the reply value.
     */
    private Object lock(String method, Object arguments) {
        DartSide.Reply reply = dart.call("top.normetix/app_lock", method, arguments);
        assertTrue(reply.toString(), reply.implemented && !reply.isError());
        return reply.value;
    }

    /**
     * Reads the state map again on every call; the keys checked are enabled, locked, retryIn and
     * timeout.
     */
    private Map<?, ?> state() {
        return (Map<?, ?>) lock("state", null);
    }

    @Test
    public void pinLocksUnlocksAndLocksOutAfterFiveWrongPins() {
        assertEquals(true, lock("setPasscode", map("passcode", "1234")));
        assertEquals(true, state().get("enabled"));
        assertEquals(false, state().get("locked"));
        lock("lock", null);
        assertEquals(true, state().get("locked"));

        Map<?, ?> attempt = null;
        // Each of five wrong PINs is refused; only the last reply is kept, so that its retryIn can
        // be checked.
        for (int i = 0; i < 5; i++) {
            attempt = (Map<?, ?>) lock("verify", map("passcode", "0000"));
            assertEquals(false, attempt.get("ok"));
        }
        assertTrue(((Number) attempt.get("retryIn")).longValue() > 0);
        // During the lockout even the right PIN is refused and the lock stays on.
        Map<?, ?> during = (Map<?, ?>) lock("unlock", map("passcode", "1234"));
        assertEquals(false, during.get("ok"));
        assertEquals(true, state().get("locked"));

        // Moving the main looper's clock 31 seconds passes the 30-second lockout of the fifth
        // failure, so the right PIN then unlocks and retryIn falls back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(true, ((Map<?, ?>) lock("unlock", map("passcode", "1234"))).get("ok"));
        assertEquals(false, state().get("locked"));
        assertEquals(0L, ((Number) state().get("retryIn")).longValue());
    }

    @Test
    public void aNewProcessRestoresTheLockoutDeadline() {
        lock("setPasscode", map("passcode", "1234"));
        for (int i = 0; i < 5; i++) {
            lock("verify", map("passcode", "9999"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // restartApplication sets AppLock.locked to false, so finding it true shows the
        // Application's start locks again while a PIN is set; the wait left must lie above 20 s
        // and within the fifth failure's 30 s.
        restartApplication();
        long retryIn = ((Number) state().get("retryIn")).longValue();
        assertTrue(String.valueOf(retryIn), retryIn > 20000L && retryIn <= 30000L);
        assertEquals(true, AppLock.locked);
    }

    @Test
    public void lockoutGrowsFromThirtySecondsAndStopsAtFifteenMinutes() {
        // Failure counts give these lockouts: four none, five 30 s, seven 2 minutes, ten 15
        // minutes, and forty still 15 minutes.
        assertEquals(0L, PinVerificationTask.lockoutMillis(4));
        assertEquals(30000L, PinVerificationTask.lockoutMillis(5));
        assertEquals(120000L, PinVerificationTask.lockoutMillis(7));
        assertEquals(900000L, PinVerificationTask.lockoutMillis(10));
        assertEquals(900000L, PinVerificationTask.lockoutMillis(40));
    }

    @Test
    public void timeoutTakesOnlyAllowedValuesAndOnlyWhileUnlocked() {
        // Without a PIN every timeout is refused; with one, 5 is taken and 7 refused, and while
        // locked even 10 is refused, leaving 5 stored.
        assertEquals(false, lock("setTimeout", map("minutes", 5)));
        lock("setPasscode", map("passcode", "1234"));
        assertEquals(true, lock("setTimeout", map("minutes", 5)));
        assertEquals(false, lock("setTimeout", map("minutes", 7)));
        assertEquals(5, state().get("timeout"));
        lock("lock", null);
        assertEquals(false, lock("setTimeout", map("minutes", 10)));
        assertEquals(5, state().get("timeout"));
    }

    @Test
    public void disableIsRefusedWhileLockedButResetWipesThePin() {
        lock("setPasscode", map("passcode", "1234"));
        lock("lock", null);
        assertEquals(false, lock("disable", null));
        assertEquals(true, state().get("enabled"));
        assertEquals(true, lock("reset", null));
        assertEquals(false, state().get("enabled"));
        assertEquals(false, state().get("locked"));
    }

    @Test
    public void aBadPasscodeIsRefusedAFinishedSaveLetsTheNextOneInAndShownNeedsItsGeneration() {
        // 12a4 holds a letter and is refused; two saves in a row both succeed.
        assertEquals(false, lock("setPasscode", map("passcode", "12a4")));
        assertEquals(true, lock("setPasscode", map("passcode", "1234")));
        assertEquals(true, lock("setPasscode", map("passcode", "4321")));
        // Sent straight through dart.call so the error can be read: with an empty argument map,
        // shown fails with app_lock_failed.
        DartSide.Reply failed = dart.call("top.normetix/app_lock", "shown", map());
        assertEquals("app_lock_failed", failed.errorCode);
    }
}
