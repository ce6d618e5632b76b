/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): an SDP text with its
 * type.
 */
package livekit.org.webrtc;

import java.util.Locale;

public class SessionDescription {
    /** The SDP type. */
    public enum Type {
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
