/* Stand-in for AMap location's AMapLocationListener (the served SDK needs AMap's servers and a key). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
