/*
 * Answers a media source call on the main thread without a value: kind 7 reports the method as not
 * implemented, and kind 8 reports that the call failed with media_source_failed.
 */
package unnamed;

public final class ReplyTask implements Runnable {

    public final MethodResult result;
    public final int kind;

    public ReplyTask(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                result.notImplemented();
                return;
            case 8:
                result.error("media_source_failed", "The file could not be read.", null);
                return;
        }
    }
}
