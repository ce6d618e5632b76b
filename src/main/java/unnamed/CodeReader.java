/*
 * Reads a source's current status code.
 */
package unnamed;

public interface CodeReader {
    int readCode();
}
