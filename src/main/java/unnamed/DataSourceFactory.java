/*
 * Creates the data sources that the players read normetix-playback items through. Each source
 * resolves its item when opened: a stream registered with registerStream (which can fetch missing
 * segments by range download) is preferred over a local file registered with register, and the
 * item is then read and decrypted by a CachingDataSource. Specs opened from one stream entry are
 * kept in its openers, so later opens share their block cache until the url changes.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class DataSourceFactory implements DataSource.Factory {
    public final Context context;

    public DataSourceFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public DataSource createDataSource() {
        return new RegisteredSource(context);
    }

    /** Finds the spec for a normetix-playback id, or null when the id is not registered. */
    public static EncryptedMediaSpec resolve(String playbackId) {
        SourceEntry stream = (SourceEntry) MediaPlaybackCache.sourceEntries.get(playbackId);
        if (stream != null) {
            synchronized (stream.openers) {
                String url = stream.url;
                for (EncryptedMediaSpec spec : stream.openers) {
                    if (url.equals(spec.downloadUrl) && !spec.downloadDisabled) {
                        return spec;
                    }
                }
                EncryptedMediaSpec spec = new EncryptedMediaSpec(stream.userId, stream.fileId, stream.cipherId, stream.size, stream.key, stream.prefix, url);
                stream.openers.add(spec);
                return spec;
            }
        }
        PlaybackEntry local = (PlaybackEntry) MediaPlaybackCache.playbackEntries.get(playbackId);
        if (local != null) {
            return new EncryptedMediaSpec(local.userId, local.fileId, local.cipherId, local.size, local.key, local.prefix, null);
        }
        return null;
    }

    /** Hands every call on to the CachingDataSource made for the item that open names. */
    static final class RegisteredSource implements DataSource {
        private final Context context;
        private final ArrayList<TransferListener> listeners = new ArrayList<>();
        private CachingDataSource source;

        RegisteredSource(Context context) {
            this.context = context;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            listeners.add(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            EncryptedMediaSpec spec = resolve(dataSpec.uri.toString());
            if (spec == null) {
                throw new FileNotFoundException("Media not registered");
            }
            source = new CachingDataSource(context, spec);
            for (TransferListener listener : listeners) {
                source.addTransferListener(listener);
            }
            return source.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return source.read(buffer, offset, length);
        }

        @Override
        public Uri getUri() {
            return source == null ? null : source.getUri();
        }

        @Override
        public void close() {
            if (source != null) {
                source.close();
                source = null;
            }
        }
    }
}
