/*
 * Lazily creates one shared MediaCrypto2 per process, built from the application context, and
 * hands the same instance to every caller.
 */
package unnamed;

import android.content.Context;

public final class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
    public MediaCrypto2 service;

    public SingletonHolder() {
        this.service = null;
    }

    public static MediaCrypto2 getInstance(Context context) {
        synchronized (INSTANCE) {
            MediaCrypto2 cachedService = INSTANCE.service;
            if (cachedService == null) {
                // Falls back to the given context when there is no application context, so the
                // service always gets a non-null context.
                Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

                cachedService = new MediaCrypto2(applicationContext);
                INSTANCE.service = cachedService;
            }

            return cachedService;
        }
    }
}
