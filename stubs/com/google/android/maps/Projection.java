/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * only the members that GoogleMapActivity uses, with a simple flat projection and no map tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the library's metersToEquatorPixels.
 */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
