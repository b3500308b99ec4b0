// Stand-in for the Baidu map SDK's MapStatus: map centre (target), its screen point and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final Point targetScreen;
    public final float zoom;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            // Unlike Baidu's builder, this one has no targetScreen setter, so targetScreen is
            // null.
            return new MapStatus(target, zoom, null);
        }
    }
}
