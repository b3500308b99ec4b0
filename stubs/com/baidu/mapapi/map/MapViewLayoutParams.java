// Stand-in for the Baidu map SDK's MapViewLayoutParams: a MapView child centred on a screen point.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public enum ELayoutMode { absoluteMode }

    final Point point;

    MapViewLayoutParams(Point point) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.point = point;
    }

    public static class Builder {
        private Point point;

        /** Only absoluteMode (a screen point) exists here. */
        public Builder layoutMode(ELayoutMode mode) {
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(point);
        }
    }
}
