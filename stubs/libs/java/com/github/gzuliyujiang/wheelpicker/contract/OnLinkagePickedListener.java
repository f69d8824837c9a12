/* Stand-in for AndroidPicker 4.x's OnLinkagePickedListener (library not served): gets the three selected items (null for a hidden or empty wheel). */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnLinkagePickedListener {
    void onLinkagePicked(Object first, Object second, Object third);
}
