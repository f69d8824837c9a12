/* Stand-in for AndroidPicker 4.x's DateWheelLayout (library not served): year, month and day wheels limited to a
   range; mode 0 = year-month-day, 1 = year-month (no day wheel), 2 = month-day (no year wheel). */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DateWheelLayout extends LinkageWheelLayout {
    private DateEntity startValue = DateEntity.today();
    private DateEntity endValue = DateEntity.yearOnFuture(10);
    private int dateMode;
    private final LinkageProvider dateProvider = new LinkageProvider() {
        @Override
        public boolean firstLevelVisible() {
            return dateMode != 2;
        }

        @Override
        public boolean thirdLevelVisible() {
            return dateMode != 1;
        }

        @Override
        public List<?> provideFirstData() {
            return numbers(startValue.getYear(), endValue.getYear());
        }

        @Override
        public List<?> linkageSecondData(int firstIndex) {
            int year = startValue.getYear() + firstIndex;
            return numbers(year == startValue.getYear() ? startValue.getMonth() : 1, year == endValue.getYear() ? endValue.getMonth() : 12);
        }

        @Override
        public List<?> linkageThirdData(int firstIndex, int secondIndex) {
            int year = startValue.getYear() + firstIndex;
            int month = (Integer) linkageSecondData(firstIndex).get(secondIndex);
            boolean first = year == startValue.getYear() && month == startValue.getMonth();
            boolean last = year == endValue.getYear() && month == endValue.getMonth();
            int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            return numbers(first ? startValue.getDay() : 1, last ? endValue.getDay() : days);
        }

        @Override
        public int findFirstIndex(Object firstValue) {
            return provideFirstData().indexOf(firstValue);
        }

        @Override
        public int findSecondIndex(int firstIndex, Object secondValue) {
            return linkageSecondData(firstIndex).indexOf(secondValue);
        }

        @Override
        public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
            return linkageThirdData(firstIndex, secondIndex).indexOf(thirdValue);
        }
    };

    public DateWheelLayout(Context context) {
        super(context);
        setData(dateProvider);
    }

    static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
        setData(dateProvider);
    }

    public void setRange(DateEntity startValue, DateEntity endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        setData(dateProvider);
    }

    public void setDateFormatter(DateFormatter formatter) {
        getFirstWheelView().setItemFormatter(item -> formatter.formatYear((Integer) item));
        getSecondWheelView().setItemFormatter(item -> formatter.formatMonth((Integer) item));
        getThirdWheelView().setItemFormatter(item -> formatter.formatDay((Integer) item));
    }

    public int getSelectedYear() {
        return valueOf(getFirstWheelView());
    }

    public int getSelectedMonth() {
        return valueOf(getSecondWheelView());
    }

    /** 0 when the day wheel is hidden. */
    public int getSelectedDay() {
        return valueOf(getThirdWheelView());
    }

    static int valueOf(WheelView wheel) {
        Object item = wheel.getCurrentItem();
        return item == null ? 0 : (Integer) item;
    }
}
