/*
 * A job whose run may throw a checked exception.
 */
package unnamed;

public interface ThrowingRunnable {

    void run() throws Exception;
}
