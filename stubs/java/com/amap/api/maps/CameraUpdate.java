// Stand-in for the AMap maps SDK (not served here; native renderer): a camera change, here a new zoom level.
package com.amap.api.maps;

public final class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }
}
