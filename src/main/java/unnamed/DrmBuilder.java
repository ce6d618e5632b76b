/*
 * Collects the DRM scheme and license uri of a MediaEntry; a fresh one has neither, so no DRM.
 */
package unnamed;

import android.net.Uri;

import java.util.UUID;

public final class DrmBuilder {
    public UUID scheme;
    public Uri licenseUri;
}
