/*
 * The owner passed with a padding to FrameHandler's padding constructor; FrameHandler keeps only
 * the padding, so nothing of the owner is read.
 */
package unnamed;

public class PaddingOwner {
}
