/*
 * Rings for an incoming call: startRinging wakes the screen when it is off, plays a looping
 * ringtone under audio focus and starts a repeating vibration according to saved call preferences,
 * and stopRinging undoes each of these. The wakeLock, ringtonePlayer, audioFocusHeld and vibrating
 * fields record exactly what was started, so stopRinging releases only that. A second startRinging
 * while a player or vibration is active returns at once.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CallRingtonePlayer {
   public final AudioAttributes audioAttributes;
   public final AudioManager audioManager;
   /**
    * True only when requestAudioFocus granted focus, so stopRinging abandons focus only in that
    * case.
    */
   public boolean audioFocusHeld;
   public final AudioFocusRequest audioFocusRequest;
   public final Context context;
   public MediaPlayer ringtonePlayer;
   public final SharedPreferences prefs;
   public boolean vibrating;
   public final Vibrator vibrator;
   public PowerManager.WakeLock wakeLock;

   public CallRingtonePlayer(Context context) {

      this.context = context;
      this.prefs = context.getSharedPreferences("normetix_calls", Context.MODE_PRIVATE);
      Object value = context.getSystemService(AudioManager.class);
      this.audioManager = (AudioManager)value;
      this.vibrator = context.getSystemService(Vibrator.class);
      // One set of attributes is shared by the player, the focus request and, below API 33, the
      // vibration.
      value = (new android.media.AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
      this.audioAttributes = (AudioAttributes)value;
      value = (new android.media.AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)).setAudioAttributes((AudioAttributes)value).setOnAudioFocusChangeListener(new FocusChangeListener()).build();
      this.audioFocusRequest = (AudioFocusRequest)value;
   }

   public final void startRinging() {
      // Either active output means ringing is already in progress, so a repeated call does
      // nothing.
      if (this.ringtonePlayer != null || this.vibrating) {
         return;
      }

      Uri silentUri = CallSettingsController.SILENT_URI;
      Context context = this.context;
      // When a full-screen alert can't be shown, full_screen_needed is saved in the same
      // preferences file and ringing still goes on.
      if (!FullScreenSupport.isAllowed(context)) {
         context.getSharedPreferences("normetix_calls", Context.MODE_PRIVATE).edit().putBoolean("full_screen_needed", true).apply();
      }

      Object service = context.getSystemService(NotificationManager.class);
      int filter = ((NotificationManager)service).getCurrentInterruptionFilter();
      // Only the ALL and UNKNOWN interruption filters let ringing proceed; any other value ends here
      // before wake lock, sound or vibration.
      if (filter != NotificationManager.INTERRUPTION_FILTER_ALL && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
         return;
      }

      // The lock is taken only when none is held and the screen is not interactive; the 60000 ms
      // timeout frees it even if stopRinging never runs.
      if (this.wakeLock == null) {
         service = context.getSystemService(PowerManager.class);
         if (!((PowerManager)service).isInteractive()) {
            try {
               // bright screen lock that also turns the screen on
               service = ((PowerManager)service).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "acme:incoming-call");
               ((PowerManager.WakeLock)service).acquire(60000L);
            } catch (Throwable error) {
               // A failure to create or acquire the lock is kept as an ErrorWrapper, so the field
               // ends up null instead of the exception escaping.
               service = new ErrorWrapper(error);
            }

            PowerManager.WakeLock lock;
            if (service instanceof ErrorWrapper) {
               lock = null;
            } else {
               lock = (PowerManager.WakeLock)service;
            }

            this.wakeLock = lock;
         }
      }

      SharedPreferences prefs = this.prefs;
      // Returning here when ring is off also skips vibration, because the vibration code follows.
      if (!prefs.getBoolean("ring", true)) {
         return;
      }

      AudioManager audioManager = this.audioManager;
      int ringerMode = audioManager.getRingerMode();
      String setting = prefs.getString("ringtone", null);
      Uri uri;
      if (setting != null) {
         uri = Uri.parse(setting);
      } else {
         uri = null;
      }

      AudioAttributes attributes = this.audioAttributes;
      MediaPlayer player;
      // Sound plays only in the normal ringer mode and when the saved ringtone is not the silent marker;
      // with no saved value it falls back to the actual default ringtone, then to the default URI.
      if (ringerMode == AudioManager.RINGER_MODE_NORMAL && !Objects2.equal(uri != null ? uri.toString() : null, "normetix://silent")) {
         Uri candidate;
         if (uri == null) {
            candidate = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            uri = candidate;
            if (candidate == null) {
               uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
         }

         // The default URI is added as a second try, and the LinkedHashSet keeps order while
         // dropping duplicates: a custom tone gives two tries, a default-only setting gives one.
         candidate = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
         Uri[] candidates = new Uri[]{uri, candidate};
         ArrayList list = new ArrayList();

         for(int index = 0; index < 2; ++index) {
            candidate = candidates[index];
            if (candidate != null) {
               list.add(candidate);
            }
         }

         List<Uri> uris = (List<Uri>) CollectionsKt.toList(new LinkedHashSet(list));
         Iterator<Uri> iterator = uris.iterator();

         // play the first source that prepares successfully
         while(true) {
            if (!iterator.hasNext()) {
               break;
            }

            Uri source = iterator.next();
            player = new MediaPlayer();

            try {
               player.setAudioAttributes(attributes);
               player.setDataSource(context, source);
               player.setLooping(true);
               player.prepare();
               AudioManager focusManager = this.audioManager;
               boolean focusGranted;
               // Focus is requested only after prepare succeeds, and a refused request still lets
               // the ringtone play.
               if (focusManager.requestAudioFocus(this.audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                  focusGranted = true;
               } else {
                  focusGranted = false;
               }

               this.audioFocusHeld = focusGranted;
               player.start();
               this.ringtonePlayer = player;
            } catch (Exception e) {
               // Any failure releases this player and moves to the next candidate; if every
               // candidate fails, ringtonePlayer stays null.
               player.release();
               continue;
            }

            break;
         }
      }

      setting = prefs.getString("vibration", null);
      // OFF disables vibration, SILENT_ONLY vibrates only in the vibrate ringer mode, and any other
      // value, null included, vibrates unless the ringer mode is silent.
      if (!Objects2.equal(setting, "OFF")) {
         boolean shouldVibrate;
         if (Objects2.equal(setting, "SILENT_ONLY")) {
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
               shouldVibrate = true;
            } else {
               shouldVibrate = false;
            }
         } else if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            shouldVibrate = true;
         } else {
            shouldVibrate = false;
         }

         if (shouldVibrate) {
            Uri silent = CallSettingsController.SILENT_URI;
            // A null pattern from the parser means no vibration.
            long[] pattern = CallUtils.vibrationPattern(prefs.getString("vibration", null));
            if (pattern != null) {
               VibrationEffect effect;
               int sdk;
               Vibrator vibrator;
               try {
                  // Repeat index 0 loops the whole waveform until cancel is called.
                  effect = VibrationEffect.createWaveform(pattern, 0);
                  sdk = Build.VERSION.SDK_INT;
                  vibrator = this.vibrator;
               } catch (Throwable e) {
                  return;
               }

               try {
                  // From API 33 VibrationAttributes are passed; older versions take the call's
                  // AudioAttributes.
                  if (sdk >= 33) {
                     vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_RINGTONE));
                  } else {
                     vibrator.vibrate(effect, attributes);
                  }

                  // Set only after vibrate returns, so stopRinging cancels only a vibration that
                  // actually started.
                  this.vibrating = true;
               } catch (Throwable e) {
                  // vibration is best effort
               }

            }
         }
      }
   }

   public final void stopRinging() {
      // Each resource is checked before release, so calling this without a prior startRinging, or
      // twice, touches only what is held.
      PowerManager.WakeLock lock = this.wakeLock;
      if (lock != null && lock.isHeld()) {
         lock.release();
      }

      this.wakeLock = null;
      MediaPlayer player = this.ringtonePlayer;
      if (player != null) {
         // stop can throw when the player is in the wrong state; the error is ignored so release
         // still runs.
         try {
            player.stop();
         } catch (Throwable e) {
         }

         player.release();
      }

      this.ringtonePlayer = null;
      if (this.audioFocusHeld) {
         AudioManager audioManager = this.audioManager;
         AudioFocusRequest request = this.audioFocusRequest;
         audioManager.abandonAudioFocusRequest(request);
         this.audioFocusHeld = false;
      }

      if (this.vibrating) {
         this.vibrator.cancel();
         this.vibrating = false;
      }
   }
}
