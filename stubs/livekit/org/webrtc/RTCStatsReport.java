/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a stats report, stats
 * objects keyed by their id.
 */
package livekit.org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final Map<String, RTCStats> stats;

    RTCStatsReport(Map<String, RTCStats> stats) {
        this.stats = stats;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
