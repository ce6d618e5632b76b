/*
 * Answers a method call with its value on the thread it is posted to (code 1: success).
 */
package unnamed;

import java.io.Serializable;

public final class ResultNotifier implements Runnable {
    public final ResultCallback callback;
    public final Serializable value;
    public final int code;

    public ResultNotifier(ResultCallback callback, Serializable value, int code) {
        this.callback = callback;
        this.value = value;
        this.code = code;
    }

    @Override
    public void run() {
        callback.result.success(value);
    }
}
