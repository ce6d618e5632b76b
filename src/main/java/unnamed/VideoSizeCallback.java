/*
 * Told when the video frames drawn into a texture change size, with the texture id and the new
 * width and height (0 and 0 once the image is cleared).
 */
package unnamed;

public interface VideoSizeCallback {
    void onVideoSizeChanged(long texture, int width, int height);
}
