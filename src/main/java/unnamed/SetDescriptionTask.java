/*
 * Applies an SDP description to a peer connection once an SdpObserver is supplied: invoke receives
 * the observer and wraps the stored type and SDP text in a new SessionDescription. It passes both
 * to the PeerSession's peer connection, choosing remote or local by the stored kind, and always
 * returns Unit.INSTANCE.
 */
package unnamed;

import kotlin.Unit;
import livekit.org.webrtc.SdpObserver;
import livekit.org.webrtc.SessionDescription;

public final class SetDescriptionTask implements ObjectCallback {
    public final int kind;
    public final PeerSession connection;
   public final SessionDescription.Type type;
   public final String sdp;

   public SetDescriptionTask(PeerSession connection, SessionDescription.Type type, String sdp, int kind) {
      this.kind = kind;
      this.connection = connection;
      this.type = type;
      this.sdp = sdp;
   }

   @Override
   public final Object invoke(Object value) {
      int kind = this.kind;
      Unit result = Unit.INSTANCE;
      String sdp = this.sdp;
      SessionDescription.Type type = this.type;
      PeerSession connection = this.connection;
      SdpObserver observer = (SdpObserver)value;
      // kind 0 sets the remote description, any other kind the local one
      switch (kind) {
         case 0:
            // getClass() serves as a null check: a null observer throws NullPointerException
            // before any description is set.
            observer.getClass();
            connection.peerConnection.setRemoteDescription(observer, new SessionDescription(type, sdp));
            break;
         default:
            observer.getClass();
            connection.peerConnection.setLocalDescription(observer, new SessionDescription(type, sdp));
      }

      return result;
   }
}
