/* Stand-in for AMap location's AMapLocation (the served SDK needs AMap's servers and a key): an
 * android.location.Location plus the address parts Geocoder found for it. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province;
    String city;
    String country;

    AMapLocation(Location fix) {
        super(fix);
    }

    /** A location without a fix, handed to the listener when none could be had. */
    AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
