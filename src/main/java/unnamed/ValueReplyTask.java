/*
 * Answers a call on the main thread with the value a worker computed (kind 3).
 */
package unnamed;

import java.io.Serializable;

public final class ValueReplyTask implements Runnable {

    public final MethodResult result;
    public final Serializable value;
    public final int kind;

    public ValueReplyTask(MethodResult result, Serializable value, int kind) {
        this.result = result;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        result.success(value);
    }
}
