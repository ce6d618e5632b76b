/*
 * Thrown when an AV1 header uses a feature the decoder's parsing does not handle, or ends early.
 */
package unnamed;

public final class DecodeException extends Exception {
}
