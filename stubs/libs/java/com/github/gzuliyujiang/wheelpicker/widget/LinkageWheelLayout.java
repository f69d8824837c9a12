/* Stand-in for AndroidPicker 4.x's LinkageWheelLayout (library not served): up to three wheels side by side;
   a change of the first refills the second (and third) from the LinkageProvider, keeping equal items selected. */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.Collections;
import java.util.List;

public class LinkageWheelLayout extends LinearLayout {
    private final WheelView firstWheelView;
    private final WheelView secondWheelView;
    private final WheelView thirdWheelView;
    private LinkageProvider provider;
    private Object firstValue;
    private Object secondValue;
    private Object thirdValue;

    public LinkageWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        firstWheelView = addWheel();
        secondWheelView = addWheel();
        thirdWheelView = addWheel();
        firstWheelView.setOnWheelChangedListener(() -> fillSecond(false));
        secondWheelView.setOnWheelChangedListener(() -> fillThird(false));
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        firstWheelView.setVisibility(provider.firstLevelVisible() ? VISIBLE : GONE);
        thirdWheelView.setVisibility(provider.thirdLevelVisible() ? VISIBLE : GONE);
        firstWheelView.setData(provider.provideFirstData(), firstValue == null ? 0 : provider.findFirstIndex(firstValue));
        fillSecond(true);
    }

    /** Items (or, for AddressPicker, names) to select; each is looked up through the provider. */
    public void setDefaultValue(Object first, Object second, Object third) {
        firstValue = first;
        secondValue = second;
        thirdValue = third;
        if (provider != null) {
            setData(provider);
        }
    }

    private void fillSecond(boolean useDefault) {
        int first = Math.max(firstWheelView.getCurrentPosition(), 0);
        List<?> data = provider.linkageSecondData(first);
        int position = useDefault ? (secondValue == null ? 0 : provider.findSecondIndex(first, secondValue))
                : data.indexOf(secondWheelView.getCurrentItem());
        secondWheelView.setData(data, position);
        fillThird(useDefault);
    }

    private void fillThird(boolean useDefault) {
        if (!provider.thirdLevelVisible()) {
            thirdWheelView.setData(Collections.emptyList(), 0);
            return;
        }
        int first = Math.max(firstWheelView.getCurrentPosition(), 0);
        int second = Math.max(secondWheelView.getCurrentPosition(), 0);
        List<?> data = provider.linkageThirdData(first, second);
        int position = useDefault ? (thirdValue == null ? 0 : provider.findThirdIndex(first, second, thirdValue))
                : data.indexOf(thirdWheelView.getCurrentItem());
        thirdWheelView.setData(data, position);
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public WheelView getThirdWheelView() {
        return thirdWheelView;
    }

    public void setCyclicEnabled(boolean enabled) {
        firstWheelView.setWrapSelectorWheel(enabled);
        secondWheelView.setWrapSelectorWheel(enabled);
        thirdWheelView.setWrapSelectorWheel(enabled);
    }

    public void setTextColor(int color) {
        firstWheelView.setTextColor(color);
        secondWheelView.setTextColor(color);
        thirdWheelView.setTextColor(color);
    }

    public void setIndicatorSize(int size) {
        firstWheelView.setSelectionDividerHeight(size);
        secondWheelView.setSelectionDividerHeight(size);
        thirdWheelView.setSelectionDividerHeight(size);
    }

    // Looks that android.widget.NumberPicker has no setter for: kept as no-ops.

    public void setAtmosphericEnabled(boolean enabled) {
    }

    /**
     * This stub ignores the count, so the wheel keeps android.widget.NumberPicker's own fixed
     * number of rows; the library's wheel shows the requested number of items.
     */
    public void setVisibleItemCount(int count) {
    }

    public void setIndicatorEnabled(boolean enabled) {
    }

    public void setIndicatorColor(int color) {
    }

    /**
     * This stub ignores the colour, so the selected row is not coloured apart from the others,
     * unlike the library, which draws the selected item in this colour.
     */
    public void setSelectedTextColor(int color) {
    }

    public void setCurtainEnabled(boolean enabled) {
    }

    public void setCurvedEnabled(boolean enabled) {
    }
}
