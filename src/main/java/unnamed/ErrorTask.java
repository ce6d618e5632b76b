/*
 * Answers a call on the main thread with the failure of its background work: kind 0 for the device
 * library (device_library_failed), kind 1 for the media source (media_source_failed).
 */
package unnamed;

public final class ErrorTask implements Runnable {

    public final MethodResult result;
    public final int kind;

    public ErrorTask(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                result.error("device_library_failed", "The media could not be loaded.", null);
                return;
            case 1:
                result.error("media_source_failed", "The file could not be read.", null);
                return;
        }
    }
}
