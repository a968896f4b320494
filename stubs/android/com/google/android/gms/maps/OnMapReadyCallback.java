// Stand-in for Google Maps (play-services-maps, not served): the callback SupportMapFragment calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
