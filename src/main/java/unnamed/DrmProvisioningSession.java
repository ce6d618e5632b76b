/*
 * A DRM session waiting for device provisioning: the media DRM it asks for a request, the current
 * request, the handler that runs it, and how it is told that provisioning failed.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.exoplayer.drm.ExoMediaDrm;

public abstract class DrmProvisioningSession {
    public ExoMediaDrm client;
    public ExoMediaDrm.ProvisionRequest currentToken;
    public Handler handler;

    public abstract void fail(int errorCode, Exception error);
}
