/*
 * One voice recording in progress: a MediaRecorder writing the microphone into a draft file. stop
 * ends the recording and hands the draft to its controller, which answers the record call;
 * discard ends it quietly and deletes the draft.
 */
package unnamed;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public final class RecordingSession {

    public final RecordingController owner;
    public final File file;
    public final boolean ogg;
    public final MediaRecorder recorder;
    public final long startedAt;

    public RecordingSession(RecordingController owner, File file, boolean ogg) throws IOException {
        this.owner = owner;
        this.file = file;
        this.ogg = ogg;
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (ogg) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setAudioChannels(1);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }
        this.recorder = recorder;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    /** Ends the recording and passes the draft, with its length in milliseconds, to the owner. */
    public final void stop() {
        long duration = SystemClock.elapsedRealtime() - startedAt;
        boolean complete;
        try {
            recorder.stop();
            complete = true;
        } catch (RuntimeException e) {
            // MediaRecorder fails stop when nothing was recorded yet; the draft is then unusable.
            complete = false;
        }
        recorder.release();
        owner.finish(this, complete, duration);
    }

    /** Ends the recording and deletes the draft. */
    public final void discard() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded, so there is nothing to keep either way.
        }
        recorder.release();
        file.delete();
    }
}
