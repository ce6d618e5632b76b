/*
 * Listens for the single update requested from the provider at index n of a location request. The
 * first fix answers the request; if that provider is turned off while waiting, the request moves
 * on to the next provider in the list.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;

public final class SingleUpdateListener implements LocationListener {
    public final int n;
    public final MapTileController controller;
    public final ReplyCallback callback;
    public final DoneFlag state;
    public final ListenerHolder holder;
    public final LocationManager locationManager;
    public final ArrayList<String> providers;

    public SingleUpdateListener(int n, MapTileController controller, ReplyCallback callback, DoneFlag state,
            ListenerHolder holder, LocationManager locationManager, ArrayList<String> providers) {
        this.n = n;
        this.controller = controller;
        this.callback = callback;
        this.state = state;
        this.holder = holder;
        this.locationManager = locationManager;
        this.providers = providers;
    }

    @Override
    public void onLocationChanged(Location location) {
        MapTileController.deliverLocation(state, holder, callback, locationManager, location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the listener still in the holder moves the request on; a replaced one is stale.
        if (holder.listener == this) {
            locationManager.removeUpdates(this);
            MapTileController.requestFromProviders(n + 1, controller, callback, state, holder, locationManager, providers);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }
}
