/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the callback of one
 * create or set call on a peer connection. Exactly one of its methods is called per call.
 */
package livekit.org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
