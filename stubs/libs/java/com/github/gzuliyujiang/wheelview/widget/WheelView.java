/* Stand-in for AndroidPicker 4.x's WheelView (library not served): one wheel on android.widget.NumberPicker
   showing each item's text (formatter, TextProvider.provideText() or toString()) and keeping the selected index. */
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;

import java.util.Collections;
import java.util.List;

public class WheelView extends NumberPicker {
    private List<?> data = Collections.emptyList();
    private WheelFormatter formatter;
    private Runnable changedListener;

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (changedListener != null) {
                changedListener.run();
            }
        });
        setData(data, 0);
    }

    /** Shows the items and selects position (0 when out of range). An empty list shows one blank row. */
    public void setData(List<?> items, int position) {
        data = items == null ? Collections.emptyList() : items;
        String[] texts = new String[Math.max(data.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < data.size(); i++) {
            texts[i] = textOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(position >= 0 && position < data.size() ? position : 0);
    }

    private String textOf(Object item) {
        String text = formatter != null ? formatter.formatItem(item)
                : item instanceof TextProvider ? ((TextProvider) item).provideText() : String.valueOf(item);
        return text == null ? "" : text;
    }

    public void setItemFormatter(WheelFormatter formatter) {
        this.formatter = formatter;
        setData(data, getValue());
    }

    /** Runs whenever the selection changes, by the user or by setCurrentPosition. */
    public void setOnWheelChangedListener(Runnable listener) {
        changedListener = listener;
    }

    /** Selects an index as the user would, so dependent wheels follow. */
    public void setCurrentPosition(int position) {
        setValue(position);
        if (changedListener != null) {
            changedListener.run();
        }
    }

    /** The selected index, or -1 when the wheel has no items. */
    public int getCurrentPosition() {
        return data.isEmpty() ? -1 : getValue();
    }

    /** The selected item, or null when the wheel has no items. */
    public Object getCurrentItem() {
        return data.isEmpty() ? null : data.get(getValue());
    }
}
