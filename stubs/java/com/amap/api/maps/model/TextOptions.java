// Stand-in for the AMap maps SDK (not served here; native renderer): the description of a text label to draw.
package com.amap.api.maps.model;

public class TextOptions {

    private String text;
    private int fontSize;
    private int backgroundColor;
    private int fontColor;
    private float zIndex;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    public TextOptions backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public LatLng getPosition() {
        return position;
    }
}
