/*
 * Answers a secure store call that brought no value on the thread it is posted to: code 2 as not
 * implemented, code 3 (the call failed) as the error secure_store_failed.
 */
package unnamed;

public final class CodeNotifier implements Runnable {
    public final ResultCallback callback;
    public final int code;

    public CodeNotifier(ResultCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 2) {
            callback.result.notImplemented();
        } else {
            callback.result.error("secure_store_failed", "Secure storage is unavailable.", null);
        }
    }
}
