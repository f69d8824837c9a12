/* Stand-in for AndroidPicker 4.x's AddressMode (library not served): which address levels AddressPicker shows. */
package com.github.gzuliyujiang.wheelpicker.annotation;

public final class AddressMode {
    public static final int PROVINCE_CITY_COUNTY = 0;
    public static final int PROVINCE_CITY = 1;

    private AddressMode() {
    }
}
