/* Stand-in for CityPicker's ScreenUtil (library not served): screen measures. */
package com.zaaach.citypicker.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    /** Height in px of the system navigation bar (the framework dimen navigation_bar_height), 0 if none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
