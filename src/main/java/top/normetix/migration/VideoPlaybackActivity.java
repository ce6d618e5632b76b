/*
 * Plays one normetix-playback video full screen. The "uri" extra names an item registered with
 * register or registerStream; it plays through DataSourceFactory on a SurfaceView, and the player
 * is released when the activity is destroyed. An intent without the extra closes the activity.
 */
package top.normetix.migration;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import unnamed.DataSourceFactory;

/** Full-screen player for one encrypted video. */
public final class VideoPlaybackActivity extends Activity {
    public ExoPlayer player;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uri = this.getIntent().getStringExtra("uri");
        if (uri == null) {
            this.finish();
            return;
        }
        final SurfaceView surface = new SurfaceView(this);
        this.setContentView(surface);
        this.player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DataSourceFactory(this)))
                .build();
        this.player.setVideoSurfaceView(surface);
        this.player.setMediaItem(MediaItem.fromUri(uri));
        this.player.prepare();
        this.player.play();
    }

    @Override
    protected void onDestroy() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        super.onDestroy();
    }
}
