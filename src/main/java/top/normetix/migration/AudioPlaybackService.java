/*
 * Runs the app's media session service. onCreate builds one player and wraps it in a
 * PlaybackSession, and onGetSession hands that session to controllers. The static instance field
 * exposes the live service to other code. The player is built with audio-focus and noisy-output
 * handling, a tap intent that opens MainActivity, and an artwork bitmap source stacked in layers:
 * size-limited, scaled to the screen on one API level, then cached. The service also listens for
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

import androidx.media3.session.MediaSessionService;

import java.util.concurrent.atomic.AtomicReference;

import top.normetix.client.MainActivity;

import unnamed.BitmapSourceBuilder;
import unnamed.BitmapSourceImpl;
import unnamed.CachedBitmapSource;
import unnamed.CollectionDefaults;
import unnamed.ControllerInfo;
import unnamed.DataSourceFactory;
import unnamed.Defaults;
import unnamed.ErrorWrapper;
import unnamed.FocusState;
import unnamed.ListenerFactory;
import unnamed.LoaderFactory;
import unnamed.MapView;
import unnamed.MediaItemInfo;
import unnamed.MediaItemProperties;
import unnamed.MediaPlaybackCache;
import unnamed.NumberParser;
import unnamed.PendingIntentCompat;
import unnamed.PlaybackSession;
import unnamed.PlayerBuilder;
import unnamed.PlayerListener;
import unnamed.PlayerServiceBuilder;
import unnamed.PreferenceStore;
import unnamed.PreferenceSupplier;
import unnamed.Preconditions;
import unnamed.ScaledBitmapSource;
import unnamed.SizeThresholds;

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
    public final PreferenceStore preferenceStore = new PreferenceStore(new PreferenceSupplier(1, this));
    /**
     * Null before onCreate and after onDestroy. onGetSession returns it as-is, and
     * onSharedPreferenceChanged returns early while it is null.
     */
    public PlaybackSession session;

    @Override
    public PlaybackSession onGetSession(final ControllerInfo controllerInfo) {
        // Every controller gets the same session whatever controllerInfo holds, so no
        // per-controller filtering happens here.
        return this.session;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final AudioPlaybackService self = this;
        AudioPlaybackService.instance = self;
        final PlayerBuilder builder = new PlayerBuilder(self);
        builder.setMediaSourceFactory(new LoaderFactory(new DataSourceFactory(self)));
        final FocusState focusState = new FocusState(2, 0, 1, 1, 0, false, true);
        // The builder may only be configured before it is built, and each checkState guards the
        // field writes that follow it.
        Preconditions.checkState(!builder.built);
        builder.focusState = focusState;
        builder.handleFocus = true;
        Preconditions.checkState(!builder.built);
        builder.handleNoisy = true;
        // The player is finished before the session builder is created, because that builder takes
        // the built instance.
        final MapView player = builder.build();
        player.listeners.add(new PlayerListener());
        final PendingIntent activity = PendingIntent.getActivity(
                self,
                0,
                new Intent(self, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        final PlayerServiceBuilder serviceBuilder = new PlayerServiceBuilder(self, player);
        if (Build.VERSION.SDK_INT >= 31) {
            // On API 31+ the session intent must resolve to an activity, so an intent of another
            // kind fails here rather than later.
            Preconditions.checkArgument(PendingIntentCompat.isActivity(activity));
        }
        // getClass throws NullPointerException if no intent was created, failing fast before it is
        // stored.
        activity.getClass();
        serviceBuilder.pendingIntent = activity;
        serviceBuilder.combiner = new ListenerFactory(1);
        // Marks the session builder as consumed, so a second build trips this check.
        Preconditions.checkState((serviceBuilder.built ? 1 : 0) == 0);
        serviceBuilder.built = true;
        final Context context = serviceBuilder.context;
        // n is the artwork size cap. Below API 27 it is raised to at least 320dp in pixels; for
        // example, at density 3.0 that is 960, so a smaller default becomes 960.
        int n = (Integer) Defaults.MAX_BITMAP_SIZE.get();
        if (Build.VERSION.SDK_INT < 27) {
            n = Math.max(n, (int) TypedValue.applyDimension(1, 320.0f, context.getResources().getDisplayMetrics()));
        }
        if (serviceBuilder.bitmapSource == null) {
            final BitmapSourceBuilder loaderBuilder = new BitmapSourceBuilder(context);
            // The inner loader's limit is one less than twice the cap (a cap of 960 gives 1919),
            // while the wrapper on the next statement receives n itself.
            loaderBuilder.maxOutputSize = n * 2 - 1;
            serviceBuilder.bitmapSource = new BitmapSourceImpl(loaderBuilder);
        }
        serviceBuilder.bitmapSource = new BitmapSourceBuilder(serviceBuilder.bitmapSource, n);
        // Only API 29 adds a screen-based scaling layer. Its thresholds are computed once per
        // process and shared through the static AtomicReference.
        if (Build.VERSION.SDK_INT == 29) {
            final AtomicReference<SizeThresholds> atomicReference = PlayerServiceBuilder.thresholds;
            SizeThresholds sizeThresholds = (SizeThresholds) atomicReference.get();
            if (sizeThresholds == null) {
                final Display defaultDisplay = context.getSystemService(WindowManager.class).getDefaultDisplay();
                final Point size = new Point();
                defaultDisplay.getSize(size);
                final Point point = new Point();
                defaultDisplay.getRealSize(point);
                final int y = point.y;
                final int x = point.x;
                // Builds the app area for the other orientation: each axis of the real size minus
                // the other axis's inset, transposed. Real 1080x2340 with app 1080x2200 gives
                // (2340-0, 1080-140) = 2340x940.
                final Point point2 = new Point(y - (x - size.x), x - (y - size.y));
                final int[] array = new int[2];
                // Each threshold is one sixth of the longer side for that orientation. With the
                // numbers above this gives max(180, 366) = 366 and max(390, 156) = 390.
                array[0] = Math.max(size.x / 6, size.y / 6);
                array[1] = Math.max(point2.x / 6, point2.y / 6);
                sizeThresholds = new SizeThresholds(2, array);
                atomicReference.set(sizeThresholds);
            }
            serviceBuilder.bitmapSource = new ScaledBitmapSource(serviceBuilder.bitmapSource, sizeThresholds, false);
        }
        // The cache layer wraps all the others, so it is the source the session talks to directly.
        serviceBuilder.bitmapSource = new CachedBitmapSource(serviceBuilder.bitmapSource);
        // The session is assigned before the preference listener is registered on the next
        // statement, so a change callback never sees it unset.
        this.session = new PlaybackSession(
                serviceBuilder.context,
                serviceBuilder.mapView,
                serviceBuilder.pendingIntent,
                serviceBuilder.callbacks1,
                serviceBuilder.callbacks2,
                serviceBuilder.callbacks3,
                serviceBuilder.combiner,
                serviceBuilder.extras1,
                serviceBuilder.extras2,
                serviceBuilder.bitmapSource
        );
        ((SharedPreferences) this.preferenceStore.get()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters from preferences first, so no change callback runs while the session is torn
     * down.
     */
    @Override
    public void onDestroy() {
        ((SharedPreferences) this.preferenceStore.get()).unregisterOnSharedPreferenceChangeListener(this);
        final PlaybackSession session = this.session;
        // The player is released before the session core. The session is removed from the static
        // registry under PlaybackSession.LOCK so other threads do not find it after release.
        if (session != null) {
            ((MapView) session.getPlayer()).release();
            // Failures while removing or releasing the session are swallowed, so the rest of
            // teardown still runs.
            try {
                synchronized (PlaybackSession.LOCK) {
                    PlaybackSession.sessions.remove(session.core.id);
                }
                session.core.release();
            }
            catch (Exception ex) {}
        }
        this.session = null;
        // Resets the shared cache entry for the music key by registering an empty set.
        MediaPlaybackCache.INSTANCE.register("music", CollectionDefaults.EMPTY_SET);
        if (AudioPlaybackService.instance == this) {
            AudioPlaybackService.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        // getClass throws NullPointerException if the preferences argument is null.
        sharedPreferences.getClass();
        final PlaybackSession session = this.session;
        if (session == null) {
            return;
        }
        final MapView player = (MapView) session.getPlayer();
        final MediaItemInfo item = player.currentItem();
        if (item == null) {
            return;
        }
        final MediaItemProperties properties = item.properties;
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
            player.resetPlayback();
            MediaPlaybackCache.INSTANCE.clear();
            this.stopSelf();
        }
    }
}
