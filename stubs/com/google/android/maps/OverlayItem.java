/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * only the members that GoogleMapActivity uses, with a simple flat projection and no map tiles.
 */
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;

    /**
     * The snippet is ignored here; the library keeps it.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }
}
