/* Stand-in for AndroidPicker 4.x's TimeWheelLayout (library not served): 24-hour hour, minute and second wheels;
   mode 0 = hour-minute (no second wheel), 1 = hour-minute-second. */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.TimeFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

import java.util.List;

public class TimeWheelLayout extends LinkageWheelLayout {
    private int timeMode;
    private final LinkageProvider timeProvider = new LinkageProvider() {
        @Override
        public boolean firstLevelVisible() {
            return true;
        }

        @Override
        public boolean thirdLevelVisible() {
            // Only mode 1 shows a second wheel, and hours always run 0 to 23 here; the library
            // also has 12-hour modes, which this stub shows as a 24-hour hour-minute wheel.
            return timeMode == 1;
        }

        @Override
        public List<?> provideFirstData() {
            return DateWheelLayout.numbers(0, 23);
        }

        @Override
        public List<?> linkageSecondData(int firstIndex) {
            return DateWheelLayout.numbers(0, 59);
        }

        @Override
        public List<?> linkageThirdData(int firstIndex, int secondIndex) {
            return DateWheelLayout.numbers(0, 59);
        }

        @Override
        public int findFirstIndex(Object firstValue) {
            return (Integer) firstValue;
        }

        @Override
        public int findSecondIndex(int firstIndex, Object secondValue) {
            return (Integer) secondValue;
        }

        @Override
        public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
            return (Integer) thirdValue;
        }
    };

    public TimeWheelLayout(Context context) {
        super(context);
        setData(timeProvider);
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
        setData(timeProvider);
    }

    public void setTimeFormatter(TimeFormatter formatter) {
        getFirstWheelView().setItemFormatter(item -> formatter.formatHour((Integer) item));
        getSecondWheelView().setItemFormatter(item -> formatter.formatMinute((Integer) item));
        getThirdWheelView().setItemFormatter(item -> formatter.formatSecond((Integer) item));
    }

    public void setDefaultValue(TimeEntity time) {
        setDefaultValue(time.getHour(), time.getMinute(), time.getSecond());
    }

    /** Minutes and seconds don't depend on the hour here, so there is never anything to reset. */
    public void setResetWhenLinkage(boolean reset) {
    }

    public int getSelectedHour() {
        return DateWheelLayout.valueOf(getFirstWheelView());
    }

    public int getSelectedMinute() {
        return DateWheelLayout.valueOf(getSecondWheelView());
    }

    /** 0 when the second wheel is hidden. */
    public int getSelectedSecond() {
        return DateWheelLayout.valueOf(getThirdWheelView());
    }
}
