/*
 * Told of the outcome of a measure: the result, or the error it failed with.
 */
package unnamed;

public interface ResultObserver {

    void onResult(Object value);

    void onError(Throwable error);
}
