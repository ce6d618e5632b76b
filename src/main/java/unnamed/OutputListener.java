/*
 * Told when a codec has output buffers ready.
 */
package unnamed;

public interface OutputListener {
    void onOutputBufferAvailable();
}
