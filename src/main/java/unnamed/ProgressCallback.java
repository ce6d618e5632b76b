/*
 * Told of one int progress value (for a listener-set subscriber, the event flag being delivered).
 */
package unnamed;

public interface ProgressCallback {
    void onProgress(int value);
}
