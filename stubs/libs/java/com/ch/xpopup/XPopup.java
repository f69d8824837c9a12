/* Stand-in for XPopup's entry point (library not served): Builder collects the popup options
 * and hands them to the popup given to asCustom. */
package com.ch.xpopup;

import android.content.Context;

import com.ch.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private boolean dismissOnTouchOutside = true;
        private boolean dismissOnBackPressed = true;
        private boolean destroyOnDismiss;

        public Builder(Context context) {
        }

        public Builder setIsDestroyOnDismiss(boolean destroy) {
            destroyOnDismiss = destroy;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        /** Accepted for the callers; this stand-in does not move the popup above the keyboard. */
        public Builder moveUpToFocusEt(boolean moveUp) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setOptions(dismissOnTouchOutside, dismissOnBackPressed, destroyOnDismiss);
            return popup;
        }
    }
}
