/* Stand-in for AndroidPicker 4.x's NumberPicker (library not served): one wheel of numbers from a range;
   ok hands the selected index and number to the OnNumberPickedListener. */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.contract.OnNumberPickedListener;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends OptionPicker {
    private OnNumberPickedListener onNumberPickedListener;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    /** Integers from min to max (inclusive) in steps of step. */
    public void setRange(int min, int max, int step) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            numbers.add(i);
        }
        setData(numbers);
    }

    public void setFormatter(WheelFormatter formatter) {
        getWheelView().setItemFormatter(formatter);
    }

    public void setOnNumberPickedListener(OnNumberPickedListener listener) {
        onNumberPickedListener = listener;
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (onNumberPickedListener != null && getWheelView().getCurrentPosition() >= 0) {
            onNumberPickedListener.onNumberPicked(getWheelView().getCurrentPosition(), (Number) getWheelView().getCurrentItem());
        }
    }
}
