// Stand-in for the AMap maps SDK (not served here; native renderer): a tile layer on the map.
package com.amap.api.maps.model;

public class TileOverlay {

    private final TileOverlayOptions options;
    private boolean removed;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public UrlTileProvider getTileProvider() {
        return options.getTileProvider();
    }

    public String getDiskCacheDir() {
        return options.getDiskCacheDir();
    }
}
