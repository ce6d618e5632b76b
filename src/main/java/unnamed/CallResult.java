/*
 * The result of loading from a ResultRepository; FailedResult is the form of a failed load.
 */
package unnamed;

public class CallResult {
}
