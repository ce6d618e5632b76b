/*
 * Stands in for the feature list of Play services' identity (sign-in) API. The stand-in service
 * offers none.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class ApiFeatures {
    public static final Feature[] FEATURES = new Feature[0];

    private ApiFeatures() {
    }
}
