// Stands in for Google Maps' BitmapDescriptor: the drawable resource a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
