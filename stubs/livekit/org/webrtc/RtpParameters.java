/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a sender's encoding
 * parameters. getParameters hands out a copy that setParameters applies.
 */
package livekit.org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    /** What to give up first when bandwidth or CPU is short. */
    public enum DegradationPreference {
        BALANCED
    }

    /** One encoding (layer) of the sent stream. */
    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer maxFramerate;

        Encoding copy() {
            Encoding copy = new Encoding();
            copy.active = active;
            copy.maxBitrateBps = maxBitrateBps;
            copy.maxFramerate = maxFramerate;
            return copy;
        }
    }

    public final String transactionId;
    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, DegradationPreference degradationPreference, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.degradationPreference = degradationPreference;
        this.encodings = encodings;
    }

    RtpParameters copy(String newTransactionId) {
        List<Encoding> list = new ArrayList<>();
        for (Encoding encoding : encodings) {
            list.add(encoding.copy());
        }
        return new RtpParameters(newTransactionId, degradationPreference, list);
    }
}
