/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * only the members that GoogleMapActivity uses, with a simple flat projection and no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No zoom controls are drawn by this stand-in. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** No traffic layer is drawn by this stand-in. */
    public void setTraffic(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** Flat projection: 256 pixels span 360 degrees at zoom 0, the center in the middle. */
    public Projection getProjection() {
        // Latitude is linear here, unlike the library's Mercator projection.
        final double scale = 256.0 * (1 << zoom) / 360e6;
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
                out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
                return out;
            }

            public GeoPoint fromPixels(int x, int y) {
                return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
                        center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the non-shadow pass runs; the library first draws every overlay with shadow true.
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    /** A tap goes to the overlays, topmost first, until one takes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(p, this)) {
                    break;
                }
            }
        }
        return true;
    }
}
