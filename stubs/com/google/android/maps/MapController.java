/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * only the members that GoogleMapActivity uses, with a simple flat projection and no map tiles.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.postInvalidate();
    }

    /**
     * No clamping here; the library clamps zoom to 1..21.
     */
    public int setZoom(int zoomLevel) {
        mapView.zoom = zoomLevel;
        mapView.postInvalidate();
        return zoomLevel;
    }
}
