/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): the sending half of a
 * transceiver. It holds the track being sent and its encoding parameters; setParameters accepts
 * only the last parameters handed out, as the native sender does.
 */
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.UUID;

public class RtpSender {
    private final MediaStreamTrack.MediaType mediaType;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters;
    private String lastTransactionId;
    volatile boolean disposed;

    RtpSender(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track) {
        this.mediaType = mediaType;
        this.track = track;
        ArrayList<RtpParameters.Encoding> encodings = new ArrayList<>();
        encodings.add(new RtpParameters.Encoding());
        this.parameters = new RtpParameters("", null, encodings);
    }

    public MediaStreamTrack track() {
        return track;
    }

    /** Replaces the sent track; a track of the other media kind is refused. */
    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        if (disposed) {
            return false;
        }
        if (track != null) {
            boolean video = track instanceof VideoTrack;
            if (video != (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)) {
                return false;
            }
        }
        this.track = track;
        return true;
    }

    public synchronized RtpParameters getParameters() {
        lastTransactionId = UUID.randomUUID().toString();
        return parameters.copy(lastTransactionId);
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        if (disposed || parameters == null || !parameters.transactionId.equals(lastTransactionId)
                || parameters.encodings.size() != this.parameters.encodings.size()) {
            return false;
        }
        this.parameters = parameters.copy("");
        lastTransactionId = null;
        return true;
    }
}
