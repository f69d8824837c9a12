/* Stand-in for AndroidPicker 4.x's OnDatePickedListener (library not served): gets the selected date (0 for a hidden day wheel). */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
