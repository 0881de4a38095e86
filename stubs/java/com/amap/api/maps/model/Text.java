// Stand-in for the AMap maps SDK (not served here; native renderer): a text label on the map, visible when added.
package com.amap.api.maps.model;

public class Text {

    private final TextOptions options;
    private boolean visible = true;

    public Text(TextOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // A removed label is off the map, so it is no longer shown.
    public void remove() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getText() {
        return options.getText();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public TextOptions getOptions() {
        return options;
    }
}
