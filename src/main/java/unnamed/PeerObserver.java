/*
 * Forwards one peer connection's events to Dart through the owning CallManager's event channel:
 * each local ICE candidate as {"type":"candidate","peer","mid","index","candidate"} (the same keys
 * "peerCandidate" takes) and each ICE connection state as {"type":"iceState","peer","state"}, the
 * state in lower case. Events arrive on WebRTC's signaling thread; sendEvent posts them to main.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import livekit.org.webrtc.IceCandidate;
import livekit.org.webrtc.PeerConnection;

public final class PeerObserver implements PeerConnection.Observer {
    public final CallManager owner;
    public final PeerSession session;

    public PeerObserver(CallManager owner, PeerSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", "candidate");
        event.put("peer", session.getPeerId());
        event.put("mid", candidate.sdpMid);
        event.put("index", candidate.sdpMLineIndex);
        event.put("candidate", candidate.sdp);
        owner.sendEvent(event);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", "iceState");
        event.put("peer", session.getPeerId());
        event.put("state", newState.name().toLowerCase(Locale.ROOT));
        owner.sendEvent(event);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        // Dart reads the signaling state through "peerStable" when it needs it.
    }
}
