// Stand-in for Google Maps' BitmapDescriptor: which marker image to draw (a hue or a drawable).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** The default marker's hue, or -1 for an image resource. */
    public float getHue() {
        return hue;
    }

    /** The drawable resource, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
