/* Stand-in for AndroidPicker 4.x's OnNumberPickedListener (library not served): gets the selected index and number. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnNumberPickedListener {
    void onNumberPicked(int position, Number item);
}
