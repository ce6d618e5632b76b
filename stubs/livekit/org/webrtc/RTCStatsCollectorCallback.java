/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): receives a stats
 * report, on the connection's signaling thread.
 */
package livekit.org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
