/*
 * Runs one small job chosen by kind on whatever thread it is posted to. Kind 18 answers a method
 * result (first) with the value (second) a worker built, such as a picked file's description.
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
        }
    }
}
