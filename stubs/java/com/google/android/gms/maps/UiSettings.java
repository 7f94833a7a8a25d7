package com.google.android.gms.maps;

/** Stand-in for Maps' UiSettings (the stand-in map draws no toolbar and has no tilt gesture). */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
