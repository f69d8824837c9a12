/* Stand-in for AndroidPicker 4.x's OnTimePickedListener (library not served): gets the selected time (0 for a hidden second wheel). */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnTimePickedListener {
    void onTimePicked(int hour, int minute, int second);
}
