/* Stand-in for AMap search's PoiSearchV2 (the served SDK needs AMap's servers and a key): looks the
 * keyword up with android.location.Geocoder and reports the found points on the main thread. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearchV2 {
    /** AMap's success code. */
    private static final int CODE_SUCCESS = 1000;
    /** Any other code means failure; this one is reported when the geocoder fails. */
    private static final int CODE_GEOCODER_FAILED = -1;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int code);

        void onPoiItemSearched(PoiItemV2 item, int code);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 10;
        private int pageNum = 1;

        /** category is not used: Geocoder has no categories. */
        public Query(String keyword, String category) {
            this.keyword = keyword;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Context context;
    private final Query query;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, whose POI service returns only the requested page, this stub asks Geocoder for
     * every row up to the end of that page and keeps just the page's slice; for example, page 3 of
     * size 10 asks for 30 addresses and report keeps indexes 20 to 29.
     */
    public void searchPOIAsyn() {
        int page = Math.max(query.pageNum, 1);
        int max = page * query.pageSize;
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query.keyword, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    report(addresses, page);
                }

                @Override
                public void onError(String message) {
                    report(null, page);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(query.keyword, max);
                } catch (IOException ignored) {
                    // Reported as a failure below.
                }
                report(addresses, page);
            }).start();
        }
    }

    private void report(List<Address> addresses, int page) {
        main.post(() -> {
            if (listener == null) return;
            if (addresses == null) {
                listener.onPoiSearched(null, CODE_GEOCODER_FAILED);
                return;
            }
            ArrayList<PoiItemV2> pois = new ArrayList<>();
            for (int i = (page - 1) * query.pageSize; i < addresses.size() && pois.size() < query.pageSize; i++) {
                Address a = addresses.get(i);
                // Addresses without coordinates are dropped here, so a page can hold fewer than
                // pageSize points even when more exist.
                if (a.hasLatitude() && a.hasLongitude()) {
                    pois.add(new PoiItemV2(new LatLonPoint(a.getLatitude(), a.getLongitude())));
                }
            }
            listener.onPoiSearched(new PoiResultV2(pois), CODE_SUCCESS);
        });
    }
}
