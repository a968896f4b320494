// Stand-in for Google Maps (play-services-maps, not served): the map's control settings.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
