// Stand-in for the Baidu map SDK's MapView: a plain-coloured ViewGroup (no map tiles) that centres each
// child on its MapViewLayoutParams point and reports "map loaded" after its first sized layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE9E1);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, whereas Baidu's MapView uses them to pause, resume
     * and free its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point p = child.getLayoutParams() instanceof MapViewLayoutParams
                    ? ((MapViewLayoutParams) child.getLayoutParams()).point : null;
            int left = (p != null ? p.x : getWidth() / 2) - child.getMeasuredWidth() / 2;
            int top = (p != null ? p.y : getHeight() / 2) - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            post(() -> {
                if (map.loadedCallback != null) {
                    map.loadedCallback.onMapLoaded();
                }
            });
        }
    }
}
