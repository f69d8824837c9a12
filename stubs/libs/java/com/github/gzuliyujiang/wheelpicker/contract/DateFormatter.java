/* Stand-in for AndroidPicker 4.x's DateFormatter (library not served): text of the year, month and day wheels. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface DateFormatter {
    String formatYear(int year);

    String formatMonth(int month);

    String formatDay(int day);
}
