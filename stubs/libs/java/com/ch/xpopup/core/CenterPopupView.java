/* Stand-in for XPopup's CenterPopupView (library not served): the popup is centred in the window. */
package com.ch.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        popupGravity = Gravity.CENTER;
    }
}
