// Stand-in for the fused location provider (play-services-location needs Google Play services on
// the device): receives location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
