/* Stand-in for AndroidPicker 4.x's LinkagePicker (library not served): a bottom dialog with up to three linked
   wheels; ok hands the selected items to the OnLinkagePickedListener. */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.View;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener;
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;

public class LinkagePicker extends ModalDialog {
    private final LinkageWheelLayout wheelLayout;
    private OnLinkagePickedListener onLinkagePickedListener;

    public LinkagePicker(Activity activity) {
        this(activity, 0);
    }

    public LinkagePicker(Activity activity, int themeResId) {
        super(activity, themeResId);
        wheelLayout = new LinkageWheelLayout(getContext());
    }

    @Override
    protected View createBodyView() {
        return wheelLayout;
    }

    public LinkageWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnLinkagePickedListener(OnLinkagePickedListener listener) {
        onLinkagePickedListener = listener;
    }

    @Override
    protected void onOk() {
        if (onLinkagePickedListener != null) {
            onLinkagePickedListener.onLinkagePicked(wheelLayout.getFirstWheelView().getCurrentItem(),
                    wheelLayout.getSecondWheelView().getCurrentItem(), wheelLayout.getThirdWheelView().getCurrentItem());
        }
    }
}
