package com.google.android.gms.maps.model;

/** Stand-in for Maps' BitmapDescriptor: the image of a marker (pins are drawn as plain dots here). */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
