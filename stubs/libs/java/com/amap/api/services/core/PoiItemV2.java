/* Stand-in for AMap search's PoiItemV2 (the served SDK needs AMap's servers and a key): one place
 * found for a keyword. */
package com.amap.api.services.core;

public class PoiItemV2 {
    private final LatLonPoint latLonPoint;

    public PoiItemV2(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
