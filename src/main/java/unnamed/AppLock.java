/*
 * Enforces an app-wide PIN lock by watching every activity's lifecycle through one singleton whose
 * state lives in static fields. When the last resumed activity pauses, it records the
 * elapsedRealtime time and schedules an alarm. On the next start or resume, lockIfTimedOut
 * compares that time with the configured timeout and locks. While locked, activities other than
 * MainActivity are finished and MainActivity is covered by a clickable placeholder until verifyPin
 * or the biometric prompt succeeds. Every state change is pushed to lockListener and the chat
 * notifications, and prefs and app must be assigned before any member is used.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.normetix.client.MainActivity;
import top.normetix.client.NormetixApplication;

public final class AppLock implements Application.ActivityLifecycleCallbacks {
    private static final String AUTO_LOCK_ALARM_TAG = "exampleapp:app-lock";
    private static final String KEY_BIOMETRIC_ENABLED = "biometric";
    public static final AppLock INSTANCE = new AppLock();
    private static final String KEY_FAILURES = "failures";
    private static final String KEY_ITERATIONS = "iterations";
    private static final String KEY_SALT = "salt";
    /**
     * Holds the PIN hash, salt, iterations, failure count, timeout and biometric flag, and
     * resetCredentials wipes all of it at once. Only hasPin checks it for null.
     */
    public static SharedPreferences prefs;
    public static NormetixApplication app;
    /**
     * Weak so a destroyed MainActivity can still be collected; it is refreshed on every create and
     * resume of MainActivity.
     */
    public static WeakReference<Activity> mainActivityRef;
    public static Integer cachedBackgroundColor;
    private static final String KEY_HASH = "hash";
    private static final String KEY_TIMEOUT = "timeout";
    /**
     * Number of activities currently resumed; onActivityPaused clamps it at zero so an unmatched
     * pause cannot make it negative.
     */
    public static int resumedCount;
    public static boolean locked;
    /**
     * Starts at -1 so it differs from the initial generation of 0; onActivityStarted only
     * considers a placeholder while the two differ.
     */
    public static int lastSeenGeneration = -1;
    public static int generation;
    /**
     * The elapsedRealtime at which the last resumed activity paused, or -1 while any activity is
     * resumed; lockIfTimedOut does nothing while it is -1.
     */
    public static long pausedAtMillis = -1L;
    /**
     * The elapsedRealtime before which verifyPin refuses attempts; 0 means no wait, because
     * getRetryDelayMillis then clamps to 0.
     */
    public static long retryAtMillis;
    public static boolean verifying;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps PIN checks off the main thread and runs them one at a time, in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static LockStateListener lockListener;
    public static WeakReference<View> placeholderView;
    public static final SecureRandom random = new SecureRandom();
    /**
     * Allowed timeouts in minutes; 0 turns auto-lock off, because lockIfTimedOut and
     * onActivityPaused both require a positive timeout.
     */
    public static final Set TIMEOUT_OPTIONS = Sets.setOf(new Integer[]{0, 1, 5, 10, 20, 30});
    /**
     * Non-null while a biometric prompt is showing, which blocks a second prompt until
     * finishBiometric clears it.
     */
    public static CancellationSignal activeSignal;
    public static final AutoLockAlarmListener lockAlarmListener = new AutoLockAlarmListener();

    /**
     * A PIN counts as set exactly when a hash is stored. If prefs is null,
     * Objects2.throwUninitialized is called and the following throw null raises a
     * NullPointerException, so this method never returns normally without a store.
     */
    public static boolean hasPin() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            Objects2.throwUninitialized("prefs");
            throw null;
        }
        return sharedPreferences.contains(KEY_HASH);
    }

    /**
     * Snapshot for the UI. The biometric flag defaults to enabled when it was never stored, and
     * retryIn is the remaining wait in milliseconds, 0 when there is none.
     */
    public static Map getLockStatus(MainActivity mainActivity) {
        return MapBuilder.mapOf(new KeyValuePair[]{new KeyValuePair("enabled", Boolean.valueOf(hasPin())),
                new KeyValuePair("locked", Boolean.valueOf(locked)),
                new KeyValuePair("generation", Integer.valueOf(generation)),
                new KeyValuePair("timeout", Integer.valueOf(getTimeoutMinutes())),
                new KeyValuePair(KEY_BIOMETRIC_ENABLED, Boolean.valueOf(prefs.getBoolean(KEY_BIOMETRIC_ENABLED, true))),
                new KeyValuePair("biometricAvailable", Boolean.valueOf(isBiometricAvailable(mainActivity))),
                new KeyValuePair("retryIn", Long.valueOf(getRetryDelayMillis()))});

    }

    /**
     * Picks the check by API level. Below 28 the answer is false. On 28 the device needs detected
     * fingerprint hardware and an enrolled print. From 29 up, BiometricManager is asked. Any
     * exception counts as unavailable.
     */
    public static boolean isBiometricAvailable(MainActivity mainActivity) {
        try {
            int i = Build.VERSION.SDK_INT;

            if (i < 28) {
                return false;
            } else if (i >= 30) {
                BiometricManager biometricManager = mainActivity.getSystemService(BiometricManager.class);
                if (biometricManager == null) {
                    return false;
                }

                return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
            } else if (i == 29) {
                BiometricManager biometricManager = mainActivity.getSystemService(BiometricManager.class);
                if (biometricManager == null) {
                    return false;
                }

                return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
            } else {
                FingerprintManager fingerprintManager = mainActivity.getSystemService(FingerprintManager.class);
                return (fingerprintManager == null || !fingerprintManager.isHardwareDetected())
                        ? false
                        : fingerprintManager.hasEnrolledFingerprints();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure here is swallowed, so locking and unlocking never fail because of notifications.
     */
    public static void refreshLockState() {
        try {
            ChatNotifier.INSTANCE.refreshAllNotifications(app);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the prompt only while locked, with biometrics enabled, no prompt already open, API 28
     * or higher and a usable sensor; otherwise the callback gets false at once. The cancel button
     * and the prompt callback share one state object, so finishBiometric delivers exactly one
     * result.
     */
    public static void authenticateWithBiometric(MainActivity activity, String title, String cancel,
                                                 ResultCallback onValidated) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 28 && locked && prefs.getBoolean(KEY_BIOMETRIC_ENABLED, true)
                && activeSignal == null && isBiometricAvailable(activity)) {

            Executor executor = activity.getMainExecutor();
            CancellationSignal signalReference = new CancellationSignal();
            activeSignal = signalReference;
            DoneFlag state = new DoneFlag();
            try {
                BiometricCompat.ensureSupported();
                BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                        .setTitle(title)
                        .setNegativeButton(cancel, executor, (dialog, which) -> {
                            finishBiometric(state, onValidated, false);
                        });
                if (apiLevel >= 30) {
                    builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                }

                if (apiLevel >= 29) {
                    builder.setConfirmationRequired(false);
                }
                builder.build().authenticate(signalReference, executor,
                        new BiometricAuthCallback(state, onValidated));
                return;
            } catch (Exception e) {
                // Building or showing the prompt failed, so false is reported and activeSignal is
                // released for a later attempt.
                finishBiometric(state, onValidated, false);
                return;
            }
        } else {
            onValidated.accept(false);
        }
    }

    /**
     * Wipes every stored value, PIN included, and unlocks. While locked it refuses unless force is
     * true. commit writes synchronously, so hasPin is already false when the screenshot policy is
     * updated below.
     */
    public static boolean resetCredentials(boolean force) {
        boolean wasLocked = locked;
        if (wasLocked && !force) {
            return false;
        }
        prefs.edit().clear().commit();
        retryAtMillis = 0L;
        locked = false;
        cancelAutoLockAlarm();
        mainHandler.postDelayed(new LockRunnable(2), 80L);
        if (mainActivityRef != null) {
            Activity activity = mainActivityRef.get();
            if (activity != null) {
                updateRecentsScreenshotPolicy(activity);
            }
        }
        if (lockListener != null) {
            lockListener.onLockStateChanged();
        }
        if (wasLocked) {
            refreshLockState();
        }
        return true;
    }

    /**
     * Accepts exactly four ASCII digits: "0000" passes, while "123", "12a4" and null fail.
     */
    public static boolean isValidPinFormat(String pin) {
        if (pin == null || pin.length() != 4)
            return false;

        for (int i = 0; i < pin.length(); i++) {
            char c = pin.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * The remaining wait is never negative. With retryAtMillis 10000 and a clock of 7500 it
     * returns 2500, and once the clock passes 10000 it returns 0.
     */
    public static long getRetryDelayMillis() {
        return Math.max(0L, retryAtMillis - SystemClock.elapsedRealtime());
    }

    /**
     * Used on successful unlock: it clears the lock and the retry wait and zeroes the stored
     * failure count. apply updates the in-memory value at once and writes it to disk in the
     * background.
     */
    public static void resetFailures() {
        locked = false;
        retryAtMillis = 0L;
        prefs.edit().putInt(KEY_FAILURES, 0).apply();
        mainHandler.postDelayed(new LockRunnable(2), 80L);
        if (lockListener != null) {
            lockListener.onLockStateChanged();
        }
        refreshLockState();
    }

    /**
     * Falls back to 1 minute both when nothing is stored and when the stored value is not an
     * allowed option; a stored 7, for example, reads as 1.
     */
    public static int getTimeoutMinutes() {
        int m = prefs.getInt(KEY_TIMEOUT, 1);
        return TIMEOUT_OPTIONS.contains(m) ? m : 1;
    }

    /**
     * The timeout changes only while unlocked, with a PIN set, and only to an allowed value;
     * anything else returns false and leaves the setting alone.
     */
    public static boolean setTimeoutMinutes(int minutes) {
        if (!locked && hasPin() && TIMEOUT_OPTIONS.contains(minutes)) {
            prefs.edit().putInt(KEY_TIMEOUT, minutes).commit();
            if (lockListener != null) {
                lockListener.onLockStateChanged();
            }
            return true;
        } else {
            return false;
        }
    }

    public static void cancelAutoLockAlarm() {
        try {
            app.getSystemService(AlarmManager.class).cancel(lockAlarmListener);
        } catch (Throwable ignored) {
        }
    }

    /**
     * From API 33, the recents thumbnail is disabled whenever a PIN exists; on older versions
     * nothing changes.
     */
    public static void updateRecentsScreenshotPolicy(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            activity.setRecentsScreenshotEnabled(!hasPin());
        }
    }

    public static int getFailureCount() {
        return prefs.getInt(KEY_FAILURES, 0);
    }

    /**
     * Submits a four-digit PIN to a PinVerificationTask together with the stored salt, hash and
     * iteration count (60000 if none is stored). Without a PIN, with a malformed PIN or while a
     * check is running, the callback gets the current retry delay, which may be 0. During a retry
     * wait it gets that wait instead.
     */
    public static void verifyPin(String plainPin, boolean shouldUnlock, ResultCallback callback) {
        if (hasPin() && isValidPinFormat(plainPin) && !verifying) {
            if (getRetryDelayMillis() > 0L) {
                callback.accept(getRetryDelayMillis());
            } else {
                byte[] salt = Base64.decode(prefs.getString(KEY_SALT, ""), Base64.NO_WRAP);
                byte[] expectedHash = Base64.decode(prefs.getString(KEY_HASH, ""), Base64.NO_WRAP);
                int iterations = prefs.getInt(KEY_ITERATIONS, 60000);
                // Set before submitting, so a second call made before the task runs is rejected.
                verifying = true;
                PinVerificationTask task = new PinVerificationTask(plainPin, salt, iterations, expectedHash, shouldUnlock, callback);
                executor.execute(task);
            }
        } else {
            callback.accept(getRetryDelayMillis());
        }
    }

    /**
     * Locks once the pause has lasted the timeout. With 5 minutes the limit is 300000 ms, so a
     * pause at 1000000 checked at 1300000 locks.
     */
    public static void lockIfTimedOut() {
        int timeoutMinutes = getTimeoutMinutes();

        if (pausedAtMillis >= 0L && hasPin() && timeoutMinutes > 0 && SystemClock.elapsedRealtime() - pausedAtMillis >= (long)timeoutMinutes * 60000L) {
            lock();
        }

    }

    /**
     * Does nothing without a PIN or when already locked, so repeated calls do not bump generation.
     * A new generation makes onActivityStarted put up a fresh placeholder.
     */
    public static void lock() {
        if (hasPin() && !locked) {
            locked = true;
            ++generation;
            cancelAutoLockAlarm();
            if (lockListener != null) {
                lockListener.onLockStateChanged();
            }
            refreshLockState();
        }
    }

    // Reports the biometric result only once per prompt.
    public static void finishBiometric(DoneFlag state, ResultCallback callback, boolean success) {
        if (!state.done) {
            state.done = true;
            // Clearing this lets a new prompt start. A success only unlocks if the app is still
            // locked when the result arrives.
            activeSignal = null;
            if (success && locked) {
                resetFailures();
            }

            callback.accept(success);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            mainActivityRef = new WeakReference<>(activity);
            // A fresh creation with no saved state always locks, so a cold start asks for the PIN.
            // Recreation after a configuration change keeps the current state.
            if (savedInstanceState == null) {
                lock();
            }

            updateRecentsScreenshotPolicy(activity);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked first, so an expired timeout takes effect before this activity shows anything.
        lockIfTimedOut();
        if (locked) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            } else if (lastSeenGeneration != generation) {
                View placeholder = null;
                if (placeholderView != null) {
                    placeholder = (View) placeholderView.get();
                }

                // The existing placeholder is reused only if it is still attached and belongs to
                // this activity. Otherwise it is detached from its old parent and a new one is
                // built.
                if (placeholder == null || placeholder.getParent() == null || placeholder.getContext() != activity) {
                    ViewParent existingParent = placeholder != null ? placeholder.getParent() : null;
                    if (existingParent instanceof ViewGroup) {
                        ((ViewGroup) existingParent).removeView(placeholder);
                    }

                    placeholder = new View(activity);
                    int color = -1;
                    if (cachedBackgroundColor != null) {
                        color = cachedBackgroundColor;
                    } else {
                        TypedValue typedValue = new TypedValue();
                        // Without a cached colour, the theme background is used only when its
                        // resolved type is a colour int; otherwise the colour stays -1.
                        if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true) &&
                                typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                            color = typedValue.data;
                        }
                    }

                    placeholder.setBackgroundColor(color);
                    // Being clickable and focusable makes touches and focus stop at the cover
                    // instead of reaching the content underneath.
                    placeholder.setClickable(true);
                    placeholder.setFocusable(true);
                    // The -1 by -1 params (MATCH_PARENT both ways) make the cover fill the content
                    // area.
                    activity.addContentView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    placeholderView = new WeakReference<>(placeholder);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
        // Must run before pausedAtMillis is reset to -1, or the time spent paused would never be
        // checked.
        lockIfTimedOut();
        pausedAtMillis = -1L;
        cancelAutoLockAlarm();
        if (activity instanceof MainActivity) {
            mainActivityRef = new WeakReference<>(activity);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Switching between this app's activities briefly brings the count to 0, since the old
        // activity pauses before the new one resumes. The following resume clears pausedAtMillis
        // and cancels the alarm, so only a real move to the background lasts.
        resumedCount = Math.max(0, resumedCount - 1);
        if (resumedCount == 0) {
            pausedAtMillis = SystemClock.elapsedRealtime();
            Handler handler = mainHandler;
            AutoLockAlarmListener alarmListener = lockAlarmListener;
            int minutes = getTimeoutMinutes();
            if (hasPin() && !locked && minutes > 0 && pausedAtMillis >= 0L) {
                AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
                if (alarmManager != null) {
                    // The fire time uses the same elapsedRealtime clock as pausedAtMillis; with a
                    // 10 minute timeout it is 600000 ms after the pause.
                    long trigger = pausedAtMillis + (long)minutes * 60000L;
                    try {
                        // If the exact alarm throws, an inexact one with the same time is tried.
                        // If both fail, the lock still happens through lockIfTimedOut on the next
                        // start or resume.
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, trigger, AUTO_LOCK_ALARM_TAG, alarmListener, handler);
                    } catch (Throwable inexactFallback) {
                        try {
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME, trigger, AUTO_LOCK_ALARM_TAG, alarmListener, handler);
                        } catch (Throwable ignored) {
                        }
                    }

                }
            }
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
