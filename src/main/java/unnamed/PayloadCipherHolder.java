/*
 * Lazily creates one shared MediaPayloadCipher per process, built from the application context, and
 * hands the same instance to every caller.
 */
package unnamed;

import android.content.Context;

public final class PayloadCipherHolder {
    public static final PayloadCipherHolder INSTANCE = new PayloadCipherHolder();
    public MediaPayloadCipher service;

    public PayloadCipherHolder() {
        this.service = null;
    }

    public static MediaPayloadCipher getInstance(Context context) {
        synchronized (INSTANCE) {
            MediaPayloadCipher cachedService = INSTANCE.service;
            if (cachedService == null) {
                // Falls back to the given context when there is no application context, so the
                // service always gets a non-null context.
                Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

                cachedService = new MediaPayloadCipher(applicationContext);
                INSTANCE.service = cachedService;
            }

            return cachedService;
        }
    }
}
