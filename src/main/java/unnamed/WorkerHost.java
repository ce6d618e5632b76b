/*
 * The host of a background run that its Dart side reports back to: finish(retry) ends the run,
 * asking for another attempt when retry is true.
 */
package unnamed;

public interface WorkerHost {
    void finish(boolean retry);
}
