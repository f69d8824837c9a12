/* Stand-in for AndroidPicker 4.x's WheelFormatter (library not served): turns a wheel item into its text. */
package com.github.gzuliyujiang.wheelview.contract;

public interface WheelFormatter {
    String formatItem(Object item);
}
