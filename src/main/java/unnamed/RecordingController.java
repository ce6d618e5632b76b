/*
 * Records voice messages for the channel top.normetix/voice. A record call is answered only when
 * its recording ends: stop finishes the draft under files/voice-drafts and replies with its uri,
 * name, mime, size, duration and language; release (cancel) discards it and replies null. While the
 * microphone permission is asked, requestingPermission is set, and MainActivity starts the
 * recording once it is granted. Losing audio focus or leaving the screen stops the recording.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.UUID;

import top.normetix.client.MainActivity;

public final class RecordingController {

    public final Context context;
    public final MainActivity activity;
    public final ChannelWrapper channel;
    /** The recording in progress, or null. */
    public RecordingSession recorder;
    /** The record call that waits for the recording to end, or null. */
    public Object pendingResult;
    public boolean requestingPermission;
    /** en, fa or ps, as chosen by the record call. */
    public String language;
    public AudioFocusRequest focusRequest;

    public RecordingController(Context context, BinaryMessenger messenger, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        this.channel = new ChannelWrapper(messenger, "top.normetix/voice");
        this.channel.setMessageHandler(new TaggedHandler(10, this));
    }

    /**
     * Starts recording into a new draft named by a random UUID: Opus in Ogg where the platform
     * has it (API 29), otherwise AAC in MPEG-4. A recorder that cannot start fails the call.
     */
    public final void startRecording() {
        boolean ogg = Build.VERSION.SDK_INT >= 29;
        File dir = new File(context.getFilesDir(), "voice-drafts");
        File file = new File(dir, UUID.randomUUID() + (ogg ? ".ogg" : ".m4a"));
        try {
            dir.mkdirs();
            recorder = new RecordingSession(this, file, ogg);
        } catch (Exception e) {
            file.delete();
            MethodResult pending = (MethodResult) pendingResult;
            pendingResult = null;
            if (pending != null) {
                pending.error("voice_failed", "Recording could not start.", null);
            }
            return;
        }
        // Another app taking the audio focus, such as an incoming call, stops the recording.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setOnAudioFocusChangeListener(new AudioFocusListener(1, this))
                .build();
        context.getSystemService(AudioManager.class).requestAudioFocus(focusRequest);
    }

    /** Stops the recording in progress, if any; its record call gets the draft. */
    public final void stop() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /** Discards any recording and answers a waiting record call with null. */
    public final void release() {
        RecordingSession session = recorder;
        recorder = null;
        if (session != null) {
            session.discard();
        }
        abandonFocus();
        MethodResult pending = (MethodResult) pendingResult;
        pendingResult = null;
        if (pending != null) {
            pending.success(null);
        }
    }

    /** Called by a session that stopped: answers the record call with the draft, or null. */
    public final void finish(RecordingSession session, boolean complete, long duration) {
        if (recorder == session) {
            recorder = null;
        }
        abandonFocus();
        MethodResult pending = (MethodResult) pendingResult;
        pendingResult = null;
        if (!complete) {
            session.file.delete();
            if (pending != null) {
                pending.success(null);
            }
            return;
        }
        if (pending != null) {
            pending.success(MapBuilder.mapOf(
                    new KeyValuePair("uri", Uri.fromFile(session.file).toString()),
                    new KeyValuePair("name", session.ogg ? "voice.ogg" : "voice.m4a"),
                    new KeyValuePair("mime", session.ogg ? "audio/ogg" : "audio/mp4"),
                    new KeyValuePair("size", session.file.length()),
                    new KeyValuePair("duration", duration),
                    new KeyValuePair("language", language)));
        }
    }

    private void abandonFocus() {
        if (focusRequest != null) {
            context.getSystemService(AudioManager.class).abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
    }
}
