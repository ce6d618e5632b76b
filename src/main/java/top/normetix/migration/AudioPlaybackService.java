/*
 * Runs the app's media session service. onCreate builds one player and wraps it in a
 * PlaybackSession, and onGetSession hands that session to controllers. The static instance field
 * exposes the live service to other code. The player is built with audio-focus and noisy-output
 * handling, a tap intent that opens MainActivity, and the session builder's cached artwork
 * bitmap loader. The service also listens for
 * shared-preference changes and shuts playback down when the current item's URI host no longer
 * matches the session user id. onDestroy undoes onCreate: listener first, then player and session,
 * then the shared cache entry and the instance pointer.
 */
package top.normetix.migration;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.SetsKt;

import top.normetix.client.MainActivity;

import unnamed.DataSourceFactory;
import unnamed.ErrorWrapper;
import unnamed.MediaPlaybackCache;
import unnamed.NumberParser;
import unnamed.PlayerListener;
import unnamed.PreferenceSupplier;

/** Media3 session service for audio playback. */
public final class AudioPlaybackService extends MediaSessionService implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Volatile so other threads see the assignment in onCreate and the clearing in onDestroy. It
     * is only cleared while it still points at this service, so an older instance's teardown
     * cannot wipe a newer one.
     */
    public static volatile AudioPlaybackService instance;

    /**
     * Supplies the SharedPreferences this service registers on in onCreate and unregisters from in
     * onDestroy.
     */
    public final Supplier<Object> preferenceStore = Suppliers.memoize(new PreferenceSupplier(1, this));
    /**
     * Null before onCreate and after onDestroy. onGetSession returns it as-is, and
     * onSharedPreferenceChanged returns early while it is null.
     */
    public MediaSession session;

    @Override
    public MediaSession onGetSession(final MediaSession.ControllerInfo controllerInfo) {
        // Every controller gets the same session whatever controllerInfo holds, so no
        // per-controller filtering happens here.
        return this.session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final AudioPlaybackService self = this;
        AudioPlaybackService.instance = self;
        final ExoPlayer.Builder builder = new ExoPlayer.Builder(self);
        builder.setMediaSourceFactory(new DefaultMediaSourceFactory(new DataSourceFactory(self)));
        final AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build();
        // The builder may only be configured before it is built, and each setter checks that
        // before the field write it makes.
        builder.setAudioAttributes(audioAttributes, true);
        builder.setHandleAudioBecomingNoisy(true);
        // The player is finished before the session builder is created, because that builder takes
        // the built instance.
        final ExoPlayer player = builder.build();
        player.addListener(new PlayerListener());
        final PendingIntent activity = PendingIntent.getActivity(
                self,
                0,
                new Intent(self, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        final MediaSession.Builder serviceBuilder = new MediaSession.Builder(self, player);
        if (Build.VERSION.SDK_INT >= 31) {
            // On API 31+ the session intent must resolve to an activity, so an intent of another
            // kind fails here rather than later.
            Preconditions.checkArgument(activity.isActivity());
        }
        // getClass throws NullPointerException if no intent was created, failing fast before it is
        // stored.
        activity.getClass();
        serviceBuilder.setSessionActivity(activity);
        // The session is assigned before the preference listener is registered on the next
        // statement, so a change callback never sees it unset.
        this.session = serviceBuilder.build();
        ((SharedPreferences) this.preferenceStore.get()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters from preferences first, so no change callback runs while the session is torn
     * down.
     */
    @Override
    public void onDestroy() {
        ((SharedPreferences) this.preferenceStore.get()).unregisterOnSharedPreferenceChangeListener(this);
        final MediaSession session = this.session;
        // The player is released before the session. Releasing the session also removes it from
        // media3's session registry, so other threads do not find it after release.
        if (session != null) {
            session.getPlayer().release();
            // Failures while removing or releasing the session are swallowed, so the rest of
            // teardown still runs.
            try {
                session.release();
            }
            catch (Exception ex) {}
        }
        this.session = null;
        // Resets the shared cache entry for the music key by registering an empty set.
        MediaPlaybackCache.INSTANCE.register("music", SetsKt.emptySet());
        if (AudioPlaybackService.instance == this) {
            AudioPlaybackService.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        // getClass throws NullPointerException if the preferences argument is null.
        sharedPreferences.getClass();
        final MediaSession session = this.session;
        if (session == null) {
            return;
        }
        final Player player = session.getPlayer();
        final MediaItem item = player.getCurrentMediaItem();
        if (item == null) {
            return;
        }
        final MediaItem.LocalConfiguration properties = item.localConfiguration;
        if (properties == null) {
            return;
        }
        // Each missing piece returns early. Only a current item whose URI host parses as a number
        // reaches the owner check.
        final Uri uri = properties.uri;
        if (uri == null) {
            return;
        }
        final String host = uri.getHost();
        if (host == null) {
            return;
        }
        // The host is compared with the session user id below; for example, host 42 keeps playing
        // only for user 42. A non-numeric host skips the check entirely.
        final Long ownerId = NumberParser.parseLongOrNull(host);
        if (ownerId == null) {
            return;
        }
        final long longValue = ownerId;
        Object result;
        // A failure reading the session user id is wrapped and treated like a missing user, which
        // also stops playback below.
        try {
            result = MediaPlaybackCache.getSessionUserId(this);
        } catch (Throwable e) {
            result = new ErrorWrapper(e);
        }
        final Long userId = (Long) (result instanceof ErrorWrapper ? null : result);
        // With no user, or a different one, the player is stopped and reset, the cache is cleared
        // and the service stops itself.
        if (userId == null || userId.longValue() != longValue) {
            player.stop();
            player.clearMediaItems();
            MediaPlaybackCache.INSTANCE.clear();
            this.stopSelf();
        }
    }
}
