/* Stand-in for AndroidPicker 4.x's TimeFormatter (library not served): text of the hour, minute and second wheels. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface TimeFormatter {
    String formatHour(int hour);

    String formatMinute(int minute);

    String formatSecond(int second);
}
