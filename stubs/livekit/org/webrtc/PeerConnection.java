/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): one peer connection.
 * It keeps transceivers, local and remote descriptions and the signaling state as the native
 * library does, writes SDP with one m-line per transceiver (ICE ufrag/pwd, the sha-256
 * fingerprint of the configured certificate, codecs, direction), and checks and applies the
 * other side's SDP. Every create/set answers its SdpObserver exactly once, and ICE candidates,
 * ICE state changes and stats are delivered on the connection's own signaling thread. No media
 * flows: connectivity is declared once both descriptions and a remote candidate are known.
 */
package livekit.org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Imitates a peer connection entirely in Java, where the library runs native ICE, DTLS and media.
 * Offers and answers are built and checked as text. Candidates are fixed addresses, and the
 * connection reports connected without any connectivity check. Create, set, candidate and stats
 * work runs on one daemon executor per connection. State is changed under the connection lock, and
 * observer calls are made after the lock is released. Statistics are worked out from elapsed time
 * and fixed rates, not measured.
 */
public class PeerConnection {
    /**
     * The library also has HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER; this stub has neither, so
     * provisional answers cannot be represented.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    /**
     * The library also reports COMPLETED, FAILED and DISCONNECTED. Here the state only moves NEW,
     * CHECKING, CONNECTED, or is set to CLOSED by close.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum IceTransportsType { RELAY, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    /** Events of a connection; called on its signaling thread. */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceCandidate(IceCandidate candidate);
    }

    /** A STUN or TURN server. */
    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        /** Builds an IceServer. */
        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) {
                    throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                }
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    /** The connection's configuration. */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        /**
         * Only iceServers, iceTransportsType and certificate change what this stub does. The
         * remaining fields are stored and never read, whereas the library applies them.
         */
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public RtcCertificatePem certificate;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public int audioJitterBufferMaxPackets = 200;
        public boolean audioJitterBufferFastAccelerate;
        public int iceConnectionReceivingTimeout = -1;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService signalingThread;
    private final String fingerprint;
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private String iceUfrag = randomToken(4);
    private String icePwd = randomToken(24);
    private String gatheredUfrag;
    private boolean restartPending;
    private int sessionVersion = 1;
    private int nextMid;
    private int localCandidatePort;
    private long connectedAtMs;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.configuration = configuration;
        this.observer = observer;
        RtcCertificatePem certificate = configuration.certificate != null ? configuration.certificate : RtcCertificatePem.generateCertificate();
        this.fingerprint = certificate.sha256Fingerprint();
        this.signalingThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "signaling_thread");
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** Adds a send-and-receive transceiver that sends track; gives its sender. */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        // Gives null for a closed connection or a null track, and streamIds is ignored. The
        // library's addTrack instead throws IllegalStateException when the native add fails.
        if (closed || track == null) {
            return null;
        }
        MediaStreamTrack.MediaType type = track instanceof VideoTrack ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        RtpTransceiver transceiver = newTransceiver(type, track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
        return transceiver.getSender();
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType) {
        // Gives null when closed, where the library throws IllegalStateException if the native
        // addTransceiver fails.
        if (closed) {
            return null;
        }
        return newTransceiver(mediaType, null, RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        // All three bitrates are ignored; the result only tells whether the connection is still
        // open.
        return !closed;
    }

    /** The next offer carries new ICE credentials. */
    public synchronized void restartIce() {
        // Only sets the flag read by the next createOffer. No renegotiation-needed event follows,
        // unlike the library, whose Observer is told to renegotiate.
        restartPending = true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp;
            synchronized (this) {
                if (closed) {
                    sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                    return;
                }
                if (restartPending || constraints.isTrue("IceRestart")) {
                    restartPending = false;
                    iceUfrag = randomToken(4);
                    icePwd = randomToken(24);
                }
                List<Section> sections = new ArrayList<>();
                for (RtpTransceiver transceiver : transceivers) {
                    if (transceiver.mid == null) {
                        transceiver.mid = String.valueOf(nextMid++);
                    }
                    sections.add(new Section(transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio",
                            transceiver.mid, transceiver.getDirection(), null));
                }
                if (constraints.isTrue("OfferToReceiveAudio") && sections.stream().noneMatch(s -> s.kind.equals("audio"))) {
                    RtpTransceiver transceiver = newTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                    transceiver.mid = String.valueOf(nextMid++);
                    sections.add(new Section("audio", transceiver.mid, transceiver.getDirection(), null));
                }
                sdp = writeSdp(sections, "actpass");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String sdp;
            synchronized (this) {
                if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
                    return;
                }
                List<Section> sections = new ArrayList<>();
                for (Section remote : parse(remoteDescription.description).sections) {
                    RtpTransceiver transceiver = find(remote.mid);
                    if (transceiver == null || remote.port == 0) {
                        sections.add(new Section(remote.kind, remote.mid, RtpTransceiver.RtpTransceiverDirection.INACTIVE, null).rejected());
                        continue;
                    }
                    RtpTransceiver.RtpTransceiverDirection mine = transceiver.getDirection();
                    RtpTransceiver.RtpTransceiverDirection theirs = remote.direction;
                    sections.add(new Section(remote.kind, remote.mid,
                            RtpTransceiver.RtpTransceiverDirection.of(mine.sends() && theirs.receives(), mine.receives() && theirs.sends()),
                            remote.codecs));
                }
                sdp = writeSdp(sections, "active");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        post(() -> {
            SignalingState changed;
            synchronized (this) {
                String error = closed ? "PeerConnection is closed." : check(description, false);
                if (error != null) {
                    sdpObserver.onSetFailure("Failed to set local " + description.type.canonicalForm() + " sdp: " + error);
                    return;
                }
                Parsed parsed = parse(description.description);
                iceUfrag = parsed.ufrag;
                icePwd = parsed.pwd;
                localDescription = description;
                changed = description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
                if (changed == SignalingState.STABLE) {
                    applyDirections(parsed);
                }
                changed = setSignaling(changed);
            }
            sdpObserver.onSetSuccess();
            if (changed != null) {
                observer.onSignalingChange(changed);
            }
            gatherCandidates();
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        post(() -> {
            SignalingState changed;
            synchronized (this) {
                String error = closed ? "PeerConnection is closed." : check(description, true);
                if (error != null) {
                    sdpObserver.onSetFailure("Failed to set remote " + description.type.canonicalForm() + " sdp: " + error);
                    return;
                }
                Parsed parsed = parse(description.description);
                if (description.type == SessionDescription.Type.OFFER) {
                    for (Section section : parsed.sections) {
                        // Unmatched remote audio or video sections gain a receive-only
                        // transceiver. No track event is raised, since this Observer has no
                        // onTrack, unlike the library's unified-plan observer.
                        if (find(section.mid) != null || section.port == 0 || !(section.kind.equals("audio") || section.kind.equals("video"))) {
                            continue;
                        }
                        MediaStreamTrack.MediaType type = section.kind.equals("video") ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
                        RtpTransceiver match = null;
                        for (RtpTransceiver transceiver : transceivers) {
                            if (transceiver.mid == null && transceiver.getMediaType() == type) {
                                match = transceiver;
                                break;
                            }
                        }
                        if (match == null) {
                            match = newTransceiver(type, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
                        }
                        match.mid = section.mid;
                    }
                } else {
                    applyDirections(parsed);
                }
                remoteCandidates.addAll(parsed.candidates);
                remoteDescription = description;
                changed = setSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            }
            sdpObserver.onSetSuccess();
            if (changed != null) {
                observer.onSignalingChange(changed);
            }
            maybeConnect();
        });
    }

    /** False when there is no remote description yet or the candidate names no known section. */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (closed || remoteDescription == null || candidate == null || !candidate.sdp.startsWith("candidate:")) {
                return false;
            }
            List<Section> sections = parse(remoteDescription.description).sections;
            boolean known = candidate.sdpMid != null
                    ? sections.stream().anyMatch(s -> s.mid.equals(candidate.sdpMid))
                    : candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < sections.size();
            if (!known) {
                return false;
            }
            remoteCandidates.add(candidate);
        }
        post(this::maybeConnect);
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(buildStats()));
    }

    public void close() {
        SignalingState changed;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            changed = setSignaling(SignalingState.CLOSED);
            iceConnectionState = IceConnectionState.CLOSED;
        }
        for (RtpTransceiver transceiver : transceivers) {
            transceiver.getSender().disposed = true;
        }
    }

    public void dispose() {
        close();
        signalingThread.shutdownNow();
        for (RtpTransceiver transceiver : transceivers) {
            transceiver.getReceiver().track().dispose();
        }
        transceivers.clear();
    }

    // ---- internals ----

    private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType type, MediaStreamTrack track, RtpTransceiver.RtpTransceiverDirection direction) {
        MediaStreamTrack remote = type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                ? new VideoTrack(PeerConnectionFactory.newTrackId())
                : new AudioTrack(PeerConnectionFactory.newTrackId());
        RtpTransceiver transceiver = new RtpTransceiver(type, new RtpSender(type, track), new RtpReceiver(remote), direction);
        transceivers.add(transceiver);
        return transceiver;
    }

    private RtpTransceiver find(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid != null && mid.equals(transceiver.mid)) {
                return transceiver;
            }
        }
        return null;
    }

    private void post(Runnable task) {
        try {
            signalingThread.execute(task);
        } catch (RejectedExecutionException ignored) {
            // disposed: no more callbacks
        }
    }

    private SignalingState setSignaling(SignalingState state) {
        if (signalingState == state) {
            return null;
        }
        signalingState = state;
        return state;
    }

    /** Null when the description may be applied now, else the reason. */
    private String check(SessionDescription description, boolean remote) {
        if (description == null || description.description == null) {
            return "SessionDescription is NULL.";
        }
        SessionDescription.Type type = description.type;
        if (type == SessionDescription.Type.OFFER) {
            SignalingState allowed = remote ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
            if (signalingState != SignalingState.STABLE && signalingState != allowed) {
                return "Called in wrong state: " + stateName(signalingState);
            }
        } else if (type == SessionDescription.Type.ANSWER) {
            SignalingState needed = remote ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            if (signalingState != needed) {
                return "Called in wrong state: " + stateName(signalingState);
            }
        } else {
            // Offers and answers are the only accepted types; the library also accepts provisional
            // answers and rollback.
            return "Unsupported type " + type.canonicalForm();
        }
        Parsed parsed = parse(description.description);
        if (!parsed.valid) {
            return "Invalid SDP line.";
        }
        if (parsed.sections.isEmpty()) {
            return "Session error code: ERROR_CONTENT. Session error description: No media sections.";
        }
        if (parsed.ufrag == null || parsed.pwd == null) {
            return "Called with SDP without ice-ufrag and ice-pwd.";
        }
        if (parsed.fingerprint == null) {
            return "Called with SDP without DTLS fingerprint.";
        }
        if (type == SessionDescription.Type.ANSWER) {
            SessionDescription offer = remote ? localDescription : remoteDescription;
            List<Section> offered = parse(offer.description).sections;
            if (offered.size() != parsed.sections.size()) {
                return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
            }
            for (int index = 0; index < offered.size(); index++) {
                if (!offered.get(index).mid.equals(parsed.sections.get(index).mid)
                        || !offered.get(index).kind.equals(parsed.sections.get(index).kind)) {
                    return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
                }
            }
        }
        return null;
    }

    /** After an answer, a transceiver whose m-line was rejected (port 0) becomes inactive. */
    private void applyDirections(Parsed answer) {
        for (Section section : answer.sections) {
            RtpTransceiver transceiver = find(section.mid);
            if (transceiver != null && section.port == 0) {
                transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
            }
        }
    }

    private void gatherCandidates() {
        List<IceCandidate> gathered = new ArrayList<>();
        synchronized (this) {
            // Candidates are made once per ufrag, whatever continualGatheringPolicy says, and they
            // come from fixed addresses and a random port rather than the device's network
            // interfaces. With RELAY only the relay candidate is produced, and only if a TURN
            // server is configured.
            if (closed || localDescription == null || iceUfrag.equals(gatheredUfrag)) {
                return;
            }
            gatheredUfrag = iceUfrag;
            List<Section> sections = parse(localDescription.description).sections;
            if (sections.isEmpty()) {
                return;
            }
            String mid = sections.get(0).mid;
            if (localCandidatePort == 0) {
                localCandidatePort = 50000 + RANDOM.nextInt(10000);
            }
            if (configuration.iceTransportsType == IceTransportsType.ALL) {
                gathered.add(new IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + localCandidatePort
                        + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
                if (hasServer("stun:") || hasServer("stuns:")) {
                    gathered.add(new IceCandidate(mid, 0, "candidate:2 1 udp 1686052607 192.0.2.10 " + localCandidatePort
                            + " typ srflx raddr 127.0.0.1 rport " + localCandidatePort + " generation 0 ufrag " + iceUfrag + " network-id 1"));
                }
            }
            if (hasServer("turn:") || hasServer("turns:")) {
                gathered.add(new IceCandidate(mid, 0, "candidate:3 1 udp 41885439 192.0.2.20 " + (localCandidatePort + 1)
                        + " typ relay raddr 192.0.2.10 rport " + localCandidatePort + " generation 0 ufrag " + iceUfrag + " network-id 1"));
            }
        }
        for (IceCandidate candidate : gathered) {
            observer.onIceCandidate(candidate);
        }
    }

    private boolean hasServer(String scheme) {
        if (configuration.iceServers == null) {
            return false;
        }
        for (IceServer server : configuration.iceServers) {
            for (String url : server.urls) {
                if (url.startsWith(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void maybeConnect() {
        synchronized (this) {
            // No connectivity check is run. Once both descriptions and one remote candidate exist,
            // the observer gets CHECKING and then CONNECTED straight away.
            if (closed || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()
                    || iceConnectionState == IceConnectionState.CONNECTED) {
                return;
            }
            iceConnectionState = IceConnectionState.CHECKING;
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        synchronized (this) {
            if (closed) {
                return;
            }
            iceConnectionState = IceConnectionState.CONNECTED;
            connectedAtMs = System.currentTimeMillis();
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    private synchronized RTCStatsReport buildStats() {
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        // Byte counts grow linearly from fixed rates. For example, video sends 100_000 per second,
        // so after 3.0 connected seconds bytesSent is 300000; before connecting, seconds is 0 and
        // every count is 0.
        double seconds = connectedAtMs == 0 ? 0 : (System.currentTimeMillis() - connectedAtMs) / 1000.0;
        boolean connected = iceConnectionState == IceConnectionState.CONNECTED;
        long sentRate = 0;
        long receivedRate = 0;
        for (RtpTransceiver transceiver : transceivers) {
            boolean video = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            MediaStreamTrack track = transceiver.getSender().track();
            String tag = video ? "V" + transceiver.mid : "A" + transceiver.mid;
            String codecId = video ? "COT01_96" : "COT01_111";
            if (transceiver.mid == null) {
                continue;
            }
            if (!stats.containsKey(codecId)) {
                Map<String, Object> codec = new LinkedHashMap<>();
                codec.put("mimeType", video ? "video/" + videoCodecName() : "audio/opus");
                codec.put("payloadType", video ? 96L : 111L);
                codec.put("clockRate", video ? 90000L : 48000L);
                stats.put(codecId, new RTCStats("codec", codec));
            }
            if (transceiver.getDirection().sends() && track != null && track.enabled) {
                long rate = video ? 100_000L : 4_000L;
                sentRate += rate;
                Map<String, Object> outbound = new LinkedHashMap<>();
                outbound.put("kind", video ? "video" : "audio");
                outbound.put("codecId", codecId);
                outbound.put("bytesSent", (long) (rate * seconds));
                if (video) {
                    VideoTrack videoTrack = (VideoTrack) track;
                    outbound.put("frameWidth", 1280L);
                    outbound.put("frameHeight", 720L);
                    outbound.put("framesPerSecond", 25.0);
                    outbound.put("qualityLimitationReason", "none");
                    outbound.put("encoderImplementation", "libvpx");
                    outbound.put("targetBitrate", 1_000_000.0);
                    outbound.put("nackCount", 0L);
                    outbound.put("pliCount", 0L);
                    outbound.put("trackIdentifier", videoTrack.id());
                }
                stats.put("OT" + tag, new RTCStats("outbound-rtp", outbound));
            }
            if (transceiver.getDirection().receives() && connected) {
                long rate = video ? 100_000L : 4_000L;
                receivedRate += rate;
                Map<String, Object> inbound = new LinkedHashMap<>();
                inbound.put("kind", video ? "video" : "audio");
                inbound.put("codecId", codecId);
                inbound.put("bytesReceived", (long) (rate * seconds));
                inbound.put("packetsReceived", (long) (seconds * (video ? 90 : 50)));
                inbound.put("packetsLost", 0L);
                inbound.put("jitter", 0.003);
                if (video) {
                    inbound.put("frameWidth", 1280L);
                    inbound.put("frameHeight", 720L);
                    inbound.put("framesPerSecond", 25.0);
                    inbound.put("decoderImplementation", "libvpx");
                    inbound.put("freezeCount", 0L);
                    inbound.put("totalFreezesDuration", 0.0);
                } else {
                    inbound.put("concealedSamples", 0L);
                }
                stats.put("IT" + tag, new RTCStats("inbound-rtp", inbound));
            }
        }
        Map<String, Object> transport = new LinkedHashMap<>();
        transport.put("dtlsState", connected ? "connected" : "new");
        if (connected) {
            transport.put("selectedCandidatePairId", "CPIL_IR");
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("state", "succeeded");
            pair.put("nominated", true);
            pair.put("localCandidateId", "IL");
            pair.put("remoteCandidateId", "IR");
            pair.put("bytesSent", (long) (sentRate * seconds));
            pair.put("bytesReceived", (long) (receivedRate * seconds));
            pair.put("currentRoundTripTime", 0.02);
            pair.put("availableOutgoingBitrate", 1_500_000.0);
            stats.put("CPIL_IR", new RTCStats("candidate-pair", pair));
            Map<String, Object> local = new LinkedHashMap<>();
            local.put("candidateType", configuration.iceTransportsType == IceTransportsType.RELAY ? "relay" : "host");
            local.put("protocol", "udp");
            local.put("networkType", "wifi");
            local.put("address", "127.0.0.1");
            local.put("port", (long) localCandidatePort);
            stats.put("IL", new RTCStats("local-candidate", local));
            Map<String, Object> remote = new LinkedHashMap<>();
            remote.put("candidateType", candidateType(remoteCandidates.get(0).sdp));
            remote.put("protocol", "udp");
            stats.put("IR", new RTCStats("remote-candidate", remote));
        }
        stats.put("T01", new RTCStats("transport", transport));
        return new RTCStatsReport(stats);
    }

    private static String candidateType(String candidate) {
        String[] parts = candidate.split(" ");
        for (int index = 0; index + 1 < parts.length; index++) {
            if (parts[index].equals("typ")) {
                return parts[index + 1];
            }
        }
        return "host";
    }

    private String videoCodecName() {
        List<String> names = videoCodecNames();
        return names.isEmpty() ? "VP8" : names.get(0);
    }

    private List<String> videoCodecNames() {
        List<String> names = new ArrayList<>();
        if (factory.encoderFactory != null) {
            for (VideoCodecInfo codec : factory.encoderFactory.getSupportedCodecs()) {
                if (!names.contains(codec.name)) {
                    names.add(codec.name);
                }
            }
        }
        if (names.isEmpty()) {
            names.add("VP8");
        }
        return names;
    }

    private String writeSdp(List<Section> sections, String setup) {
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (Section section : sections) {
            if (section.port != 0) {
                bundle.append(' ').append(section.mid);
            }
        }
        line(sdp, bundle.toString());
        line(sdp, "a=extmap-allow-mixed");
        line(sdp, "a=msid-semantic: WMS call");
        for (Section section : sections) {
            List<String[]> codecs = new ArrayList<>();
            if (section.kind.equals("audio")) {
                codecs.add(new String[]{"111", "opus/48000/2"});
            } else if (section.kind.equals("video")) {
                int payload = 96;
                for (String name : videoCodecNames()) {
                    String offeredPayload = null;
                    if (section.codecs != null) {
                        offeredPayload = section.codecs.get(name);
                        if (offeredPayload == null) {
                            continue;
                        }
                    }
                    codecs.add(new String[]{offeredPayload != null ? offeredPayload : String.valueOf(payload++), name + "/90000"});
                }
            }
            boolean rejected = section.port == 0 || codecs.isEmpty();
            StringBuilder m = new StringBuilder("m=" + section.kind + " " + (rejected ? 0 : 9) + " UDP/TLS/RTP/SAVPF");
            if (codecs.isEmpty()) {
                m.append(section.kind.equals("audio") ? " 111" : " 96");
            }
            for (String[] codec : codecs) {
                m.append(' ').append(codec[0]);
            }
            line(sdp, m.toString());
            line(sdp, "c=IN IP4 0.0.0.0");
            line(sdp, "a=rtcp:9 IN IP4 0.0.0.0");
            line(sdp, "a=ice-ufrag:" + iceUfrag);
            line(sdp, "a=ice-pwd:" + icePwd);
            line(sdp, "a=ice-options:trickle renomination");
            line(sdp, "a=fingerprint:sha-256 " + fingerprint);
            line(sdp, "a=setup:" + setup);
            line(sdp, "a=mid:" + section.mid);
            line(sdp, "a=" + (rejected ? "inactive" : section.direction.sdpAttribute()));
            line(sdp, "a=rtcp-mux");
            for (String[] codec : codecs) {
                line(sdp, "a=rtpmap:" + codec[0] + " " + codec[1]);
                if (section.kind.equals("audio")) {
                    line(sdp, "a=fmtp:" + codec[0] + " minptime=10;useinbandfec=1");
                } else {
                    line(sdp, "a=rtcp-fb:" + codec[0] + " nack");
                    line(sdp, "a=rtcp-fb:" + codec[0] + " nack pli");
                }
            }
        }
        return sdp.toString();
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }

    private static String stateName(SignalingState state) {
        return state.name().toLowerCase(Locale.US).replace('_', '-');
    }

    private static String randomToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int index = 0; index < length; index++) {
            token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    /** One m-line. */
    private static final class Section {
        final String kind;
        final String mid;
        final RtpTransceiver.RtpTransceiverDirection direction;
        /** Codec name to payload type as the other side wrote them; null when writing an offer. */
        final Map<String, String> codecs;
        int port = 9;

        Section(String kind, String mid, RtpTransceiver.RtpTransceiverDirection direction, Map<String, String> codecs) {
            this.kind = kind;
            this.mid = mid;
            this.direction = direction;
            this.codecs = codecs;
        }

        Section rejected() {
            port = 0;
            return this;
        }
    }

    /** What an SDP text says. */
    private static final class Parsed {
        boolean valid = true;
        String ufrag;
        String pwd;
        String fingerprint;
        final List<Section> sections = new ArrayList<>();
        final List<IceCandidate> candidates = new ArrayList<>();
    }

    private static Parsed parse(String text) {
        Parsed parsed = new Parsed();
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().equals("v=0")) {
            parsed.valid = false;
            return parsed;
        }
        List<List<String>> blocks = new ArrayList<>();
        List<String> session = new ArrayList<>();
        List<String> current = session;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.length() < 2 || line.charAt(1) != '=') {
                parsed.valid = false;
                return parsed;
            }
            if (line.startsWith("m=")) {
                current = new ArrayList<>();
                blocks.add(current);
            }
            current.add(line);
        }
        String sessionUfrag = attribute(session, "ice-ufrag:");
        String sessionPwd = attribute(session, "ice-pwd:");
        String sessionFingerprint = attribute(session, "fingerprint:");
        int index = 0;
        for (List<String> block : blocks) {
            String[] m = block.get(0).substring(2).split(" ");
            String kind = m[0];
            int port;
            try {
                port = Integer.parseInt(m.length > 1 ? m[1] : "");
            } catch (NumberFormatException e) {
                parsed.valid = false;
                return parsed;
            }
            String mid = attribute(block, "mid:");
            RtpTransceiver.RtpTransceiverDirection direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            Map<String, String> codecs = new LinkedHashMap<>();
            for (String line : block) {
                RtpTransceiver.RtpTransceiverDirection found = line.startsWith("a=") ? RtpTransceiver.RtpTransceiverDirection.fromSdp(line.substring(2)) : null;
                if (found != null) {
                    direction = found;
                }
                if (line.startsWith("a=rtpmap:")) {
                    String[] parts = line.substring(9).split(" ", 2);
                    if (parts.length == 2) {
                        codecs.putIfAbsent(parts[1].split("/")[0], parts[0]);
                    }
                }
                if (line.startsWith("a=candidate:")) {
                    parsed.candidates.add(new IceCandidate(mid != null ? mid : String.valueOf(index), index, line.substring(2)));
                }
            }
            Section section = new Section(kind, mid != null ? mid : String.valueOf(index), direction, codecs);
            section.port = port;
            parsed.sections.add(section);
            String ufrag = attribute(block, "ice-ufrag:");
            String pwd = attribute(block, "ice-pwd:");
            String fingerprint = attribute(block, "fingerprint:");
            if (parsed.ufrag == null) {
                parsed.ufrag = ufrag != null ? ufrag : sessionUfrag;
            }
            if (parsed.pwd == null) {
                parsed.pwd = pwd != null ? pwd : sessionPwd;
            }
            if (parsed.fingerprint == null) {
                parsed.fingerprint = fingerprint != null ? fingerprint : sessionFingerprint;
            }
            index++;
        }
        return parsed;
    }

    private static String attribute(List<String> lines, String name) {
        for (String line : lines) {
            if (line.startsWith("a=" + name)) {
                return line.substring(2 + name.length()).trim();
            }
        }
        return null;
    }
}
