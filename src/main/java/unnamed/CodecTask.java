/*
 * Work run while a codec adapter holds its lock.
 */
package unnamed;

public interface CodecTask {
    void run() throws CodecTaskException;
}
