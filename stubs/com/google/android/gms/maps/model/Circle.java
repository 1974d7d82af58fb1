/* Stand-in for Google Maps' Circle (see com.google.android.gms.maps.SupportMapFragment). */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    /**
     * Shared with the caller's CircleOptions, so the setters also change that object, unlike
     * Google Maps.
     */
    private final CircleOptions options;
    private final List<Circle> onMap;

    public Circle(CircleOptions options, List<Circle> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setCenter(LatLng center) {
        options.center = center;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public void setFillColor(int color) {
        options.fillColor = color;
    }

    public void remove() {
        onMap.remove(this);
    }
}
