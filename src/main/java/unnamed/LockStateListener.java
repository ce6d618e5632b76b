/*
 * Told after every change of the app lock's state (locked, PIN, timeout, biometric setting), so the
 * UI can read the new state.
 */
package unnamed;

public interface LockStateListener {
    void onLockStateChanged();
}
