// Stand-in for the fused location provider (play-services-location needs Google Play services on
// the device): answers from Android's LocationManager, GPS first, then the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(location);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        // Only the GPS provider is asked here, and priority and fastest interval are ignored,
        // unlike the Play services client, which picks its sources by priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, new LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                if (++updates >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
                callback.onLocationResult(new LocationResult(location));
            }
        }, looper);
        return Tasks.forResult(null);
    }
}
