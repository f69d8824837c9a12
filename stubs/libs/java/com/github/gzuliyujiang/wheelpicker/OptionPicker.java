/* Stand-in for AndroidPicker 4.x's OptionPicker (library not served): a bottom dialog with one wheel of items;
   ok hands the selected index and item to the OnOptionPickedListener. */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.View;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionPicker extends ModalDialog {
    private final WheelView wheelView;
    private List<?> data = Collections.emptyList();
    private int defaultPosition;
    private OnOptionPickedListener onOptionPickedListener;

    public OptionPicker(Activity activity) {
        super(activity, 0);
        wheelView = new WheelView(getContext());
    }

    @Override
    protected View createBodyView() {
        return wheelView;
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setData(List<?> data) {
        this.data = data;
        wheelView.setData(data, defaultPosition);
    }

    /** Index selected when the picker opens; out of range selects the first item. */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        wheelView.setData(data, position);
    }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) {
        onOptionPickedListener = listener;
    }

    @Override
    protected void onOk() {
        if (onOptionPickedListener != null && wheelView.getCurrentPosition() >= 0) {
            onOptionPickedListener.onOptionPicked(wheelView.getCurrentPosition(), wheelView.getCurrentItem());
        }
    }
}
