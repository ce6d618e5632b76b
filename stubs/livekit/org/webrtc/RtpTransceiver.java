/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): one media section of a
 * peer connection: a sender, a receiver with its remote track, a direction and, once negotiated,
 * a mid.
 */
package livekit.org.webrtc;

import java.util.Locale;

public class RtpTransceiver {
    /** Which ways media flows. */
    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED;

        String sdpAttribute() {
            return name().replace("_", "").toLowerCase(Locale.US);
        }

        static RtpTransceiverDirection fromSdp(String attribute) {
            for (RtpTransceiverDirection direction : values()) {
                if (direction.sdpAttribute().equals(attribute)) {
                    return direction;
                }
            }
            return null;
        }

        boolean sends() {
            return this == SEND_RECV || this == SEND_ONLY;
        }

        boolean receives() {
            return this == SEND_RECV || this == RECV_ONLY;
        }

        static RtpTransceiverDirection of(boolean send, boolean receive) {
            return send ? (receive ? SEND_RECV : SEND_ONLY) : (receive ? RECV_ONLY : INACTIVE);
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    private volatile RtpTransceiverDirection direction;
    /**
     * The mid is only a package field in this stub, whereas the library's RtpTransceiver returns
     * it from a public getMid method.
     */
    volatile String mid;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.sender = sender;
        this.receiver = receiver;
        this.direction = direction;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        if (direction == RtpTransceiverDirection.STOPPED) {
            return false;
        }
        this.direction = direction;
        return true;
    }
}
