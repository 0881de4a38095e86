// Stand-in for the AMap maps SDK (not served here; native renderer): supplies the address of each map tile.
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {

    private final int tileWidth;
    private final int tileHeight;

    public UrlTileProvider(int width, int height) {
        tileWidth = width;
        tileHeight = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }
}
