/*
 * Stand-in for the Flutter engine's renderer, in its role of texture registry (the engine is not
 * served): each texture it creates has an id the Dart side can show and a SurfaceTexture that
 * frames are drawn into. Released textures are dropped from the registry.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FlutterRenderer {

    private final AtomicLong nextId = new AtomicLong();
    public final Map<Long, SurfaceTextureEntry> textures = new ConcurrentHashMap<>();

    public SurfaceTextureEntry createSurfaceTexture() {
        SurfaceTextureEntry entry = new SurfaceTextureEntry(this, nextId.getAndIncrement());
        textures.put(entry.id, entry);
        return entry;
    }

    /** One registered texture. */
    public static final class SurfaceTextureEntry {
        private final FlutterRenderer registry;
        public final long id;
        private final SurfaceTexture surfaceTexture;

        SurfaceTextureEntry(FlutterRenderer registry, long id) {
            this.registry = registry;
            this.id = id;
            this.surfaceTexture = new SurfaceTexture(false);
        }

        public long id() {
            return id;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public void release() {
            if (registry.textures.remove(id) != null) {
                surfaceTexture.release();
            }
        }
    }
}
