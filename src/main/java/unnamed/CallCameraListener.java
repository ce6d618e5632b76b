/*
 * Told the size of the local camera frames once the camera delivers its first frame.
 */
package unnamed;

public interface CallCameraListener {
    void onLocalSize(int width, int height);
}
