/*
 * Audio routing of a call: while active, the audio mode is communication and focus is held (the
 * mode in use before is kept in savedMode); setSpeaker moves the call audio to the loudspeaker or
 * back to the earpiece, and speakerOn tells where it ended up. play sounds a ToneGenerator tone
 * on the voice-call stream for ms milliseconds, -1 meaning until stopTone. stop undoes all of it.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

public final class AudioRouter {
    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;
    public boolean active;
    public int savedMode;
    public boolean speakerOn;
    public ToneGenerator toneGenerator;

    public AudioRouter(Context context) {
        this.audioManager = context.getSystemService(AudioManager.class);
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .build();
    }

    public void setSpeaker(boolean on) {
        boolean routed = false;
        if (Build.VERSION.SDK_INT >= 31) {
            if (on) {
                for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        routed = audioManager.setCommunicationDevice(device);
                        break;
                    }
                }
            } else {
                audioManager.clearCommunicationDevice();
            }
        }
        if (!routed) {
            audioManager.setSpeakerphoneOn(on);
        }
        speakerOn = on && (routed || audioManager.isSpeakerphoneOn());
    }

    public void play(int tone, int ms) {
        stopTone();
        try {
            ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            generator.startTone(tone, ms);
            toneGenerator = generator;
        } catch (RuntimeException e) {
            // The tone generator could not be created (audio hardware busy): no tone.
        }
    }

    public void stopTone() {
        ToneGenerator generator = toneGenerator;
        toneGenerator = null;
        if (generator != null) {
            generator.stopTone();
            generator.release();
        }
    }

    public void stop() {
        stopTone();
        if (!active) {
            return;
        }
        active = false;
        setSpeaker(false);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocusRequest(focusRequest);
    }
}
