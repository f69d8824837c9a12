/* Stand-in for XPopup's BottomPopupView (library not served): the popup spans the window's width
 * at its bottom edge. */
package com.ch.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
        popupGravity = Gravity.BOTTOM;
        defaultWidth = LayoutParams.MATCH_PARENT;
    }
}
