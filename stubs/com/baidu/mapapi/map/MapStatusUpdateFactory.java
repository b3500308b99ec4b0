// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: the update is the wanted MapStatus itself.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }
}
