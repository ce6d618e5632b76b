/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): lists the cameras and
 * makes capturers for them. The host stands in for a phone with a back camera "0" and a front
 * camera "1".
 */
package livekit.org.webrtc;

import android.content.Context;

public class Camera2Enumerator {
    static final String[] DEVICES = {"0", "1"};

    public Camera2Enumerator(Context context) {
    }

    public String[] getDeviceNames() {
        return DEVICES.clone();
    }

    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    /** Null for an unknown device name. */
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        for (String name : DEVICES) {
            if (name.equals(deviceName)) {
                return new Camera2Capturer(deviceName, eventsHandler);
            }
        }
        return null;
    }
}
