// Stand-in for the AMap maps SDK (not served here; native renderer): the description of a tile layer.
package com.amap.api.maps.model;

public class TileOverlayOptions {

    private UrlTileProvider tileProvider;
    private String diskCacheDir;

    public TileOverlayOptions tileProvider(UrlTileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        diskCacheDir = dir;
        return this;
    }

    public UrlTileProvider getTileProvider() {
        return tileProvider;
    }

    public String getDiskCacheDir() {
        return diskCacheDir;
    }
}
