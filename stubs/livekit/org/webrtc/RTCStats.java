/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): one stats object of a
 * report, with its type and members.
 */
package livekit.org.webrtc;

import java.util.Map;

public class RTCStats {
    private final String type;
    private final Map<String, Object> members;

    RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
