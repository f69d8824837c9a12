/* Stand-in for AMap location's AMapLocationClient (the served SDK needs AMap's servers and a key):
 * takes a fix from android.location.LocationManager (GPS and network) and fills its address
 * through android.location.Geocoder. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /**
     * The update interval is fixed here. The real client takes it from the option's interval,
     * which defaults to 2000 ms and can be changed, but this stub's option carries no interval.
     */
    private static final long UPDATE_INTERVAL_MS = 2000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (!usable(fix)) return;
            if (option.onceLocation) stopLocation();
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers the freshest last known fix at once; without one (or when following updates) it
     * asks the enabled providers for updates on the main looper. With no enabled provider or no
     * location permission the listener gets an AMapLocation without a fix or address.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        stopLocation();
        List<String> providers = new ArrayList<>();
        List<String> enabled = manager.getProviders(true);
        for (String p : option.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (enabled.contains(p)) providers.add(p);
        }
        try {
            Location best = null;
            for (String p : providers) {
                Location fix = manager.getLastKnownLocation(p);
                if (usable(fix) && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
            if (best != null) {
                deliver(best);
                if (option.onceLocation) return;
            }
            if (providers.isEmpty()) {
                if (best == null) fail();
                return;
            }
            for (String p : providers) {
                manager.requestLocationUpdates(p, UPDATE_INTERVAL_MS, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail();
        }
    }

    public void stopLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(updates);
    }

    /**
     * When mockEnable is off, mock fixes are dropped here, so the listener is never called for
     * them. The real client instead hands such a fix to the listener with an error code.
     */
    private boolean usable(Location fix) {
        return fix != null && (option.mockEnable || !fix.isFromMockProvider());
    }

    /**
     * A failure reaches the listener only as an AMapLocation with an empty provider, no
     * coordinates and no address. The real client reports failures, such as a missing location
     * permission, through the location's error code, which this stub's AMapLocation does not
     * offer.
     */
    private void fail() {
        AMapLocation none = new AMapLocation("");
        main.post(() -> notifyListener(none));
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (!option.needAddress) {
            main.post(() -> notifyListener(location));
            return;
        }
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    main.post(() -> notifyListener(withAddress(location, addresses)));
                }

                @Override
                public void onError(String message) {
                    main.post(() -> notifyListener(location));
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                } catch (IOException ignored) {
                    // Delivered without an address, as on a geocoder error above.
                }
                List<Address> found = addresses;
                main.post(() -> notifyListener(withAddress(location, found)));
            }).start();
        }
    }

    private static AMapLocation withAddress(AMapLocation location, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            Address a = addresses.get(0);
            location.province = a.getAdminArea();
            location.city = a.getLocality();
            location.country = a.getCountryName();
        }
        return location;
    }

    private void notifyListener(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
