/*
 * Forwards WebView scroll changes to one listener and detects horizontal swipes from the down and
 * up points of a touch, while still passing every event on to WebView.
 */
package com.milevia.cityparking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView with a tag naming its container, and a listener for scrolls and horizontal swipes.
 */
public class MyWebView extends WebView {

    private String webTag;
    private OnScrollListener scrollListener;
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to measure the swipe.
     */
    private float downX;
    private float downY;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getWebTag() {
        return webTag;
    }

    public void setWebTag(String webTag) {
        this.webTag = webTag;
    }

    /**
     * An overload next to View's own setOnScrollChangeListener, taking this class's listener; one
     * listener at a time, and null removes it.
     */
    public void setOnScrollChangeListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so secondary-pointer down and up events match neither
        // branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && scrollListener != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // a swipe is mostly horizontal and longer than a quarter of the view
            if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > 2 * Math.abs(dy)) {
                // E.g. on a 1080-wide view, dx = -400 and dy = 100 pass both tests (400 > 270, 400
                // > 200) and report a left swipe.
                if (dx > 0) {
                    scrollListener.onSlideToRight();
                } else {
                    scrollListener.onSlideToLeft();
                }
            }
        }
        // Swipe detection never consumes events, so the WebView still scrolls and handles taps.
        return super.onTouchEvent(event);
    }

    public interface OnScrollListener {

        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onSlideToRight();

        void onSlideToLeft();
    }
}
