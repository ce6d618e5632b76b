/*
 * Runs one small job chosen by kind on whatever thread it is posted to. Kind 18 answers a method
 * result (first) with the value (second) a worker built, such as a picked file's description.
 * Kind 25 ends an incoming call announced by push (key first, context second) that is still
 * ringing unanswered when its time is up.
 */
package unnamed;

public final class CallTimeoutTask implements Runnable {

    public final Object first;
    public final Object second;
    public final int kind;

    public CallTimeoutTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 18:
                ((MethodResult) first).success(second);
                return;
            case 25:
                if (first.equals(CallStateHolder.activeKey)) {
                    CallStateHolder.endCall((android.content.Context) second);
                }
                return;
        }
    }
}
