// Stand-in for the AMap maps SDK (not served here; native renderer): the map keeps what is added to it and its camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final List<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(null, 10f);
    private float maxZoomLevel = 20f;

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(options);
        texts.add(text);
        return text;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(options);
        tileOverlays.add(tileOverlay);
        return tileOverlay;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoomLevel = zoom;
    }

    /**
     * Ignored in this stub; in the SDK this turns the indoor map layer on or off.
     */
    public void showIndoorMap(boolean enabled) {
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    // The zoom is capped at the maximum zoom level; every camera listener hears the change and its end.
    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(cameraPosition.target, Math.min(update.zoom, maxZoomLevel));
        for (OnCameraChangeListener listener : new ArrayList<>(cameraChangeListeners)) {
            listener.onCameraChange(cameraPosition);
            listener.onCameraChangeFinish(cameraPosition);
        }
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<Text> getTexts() {
        return texts;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
