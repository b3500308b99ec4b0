// Stand-in for the Baidu map SDK's MyLocationData: the device position shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public float direction;
    public double latitude;
    public double longitude;

    public static class Builder {
        private final MyLocationData data = new MyLocationData();

        public Builder direction(float direction) {
            data.direction = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            data.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            data.longitude = longitude;
            return this;
        }

        /**
         * Each call returns the same object, unlike Baidu's builder, which makes a new one.
         */
        public MyLocationData build() {
            return data;
        }
    }
}
