/* Stand-in for AndroidPicker 4.x's OnOptionPickedListener (library not served): gets the selected index and item. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionPickedListener {
    void onOptionPicked(int position, Object item);
}
