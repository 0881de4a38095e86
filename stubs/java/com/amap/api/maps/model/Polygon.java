// Stand-in for the AMap maps SDK (not served here; native renderer): a polygon on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

    private final List<LatLng> points;
    private final int strokeColor;
    private final float zIndex;
    private int fillColor;
    private boolean removed;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.getPoints());
        strokeColor = options.getStrokeColor();
        zIndex = options.getZIndex();
        fillColor = options.getFillColor();
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void remove() {
        // Only flags the polygon, which stays in the map's list; the SDK takes it off the map.
        removed = true;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isRemoved() {
        return removed;
    }
}
