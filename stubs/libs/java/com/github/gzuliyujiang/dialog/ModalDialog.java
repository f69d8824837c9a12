/* Stand-in for AndroidPicker 4.x's modal bottom dialog (library not served): an android.app.Dialog with a
   title bar (cancel / title / ok) over a body that subclasses build in code; ok runs onOk() then dismisses. */
package com.github.gzuliyujiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ModalDialog extends Dialog implements DialogInterface.OnDismissListener {
    protected Activity activity;
    private final TextView cancelView;
    private final TextView titleView;
    private final TextView okView;
    private LinearLayout contentView;
    private View bodyView;

    public ModalDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        setOwnerActivity(activity);
        super.setOnDismissListener(this);
        cancelView = headerText("取消", Gravity.START);
        titleView = headerText("", Gravity.CENTER);
        okView = headerText("确定", Gravity.END);
        // Cancel only dismisses the dialog. The library's ModalDialog first calls an onCancel()
        // hook, which this stub does not declare.
        cancelView.setOnClickListener(v -> dismiss());
        okView.setOnClickListener(v -> {
            onOk();
            dismiss();
        });
    }

    private TextView headerText(String text, int gravity) {
        TextView view = new TextView(getContext());
        int pad = dp(14);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        view.setText(text);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The wheels (or other body) under the title bar. */
    protected abstract View createBodyView();

    /** Called when ok is pressed, before the dialog is dismissed. */
    protected abstract void onOk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit(savedInstanceState);
        setContentView(getContentView());
        initData();
    }

    /** First hook on the first show: window set-up. By default a full-width sheet along the bottom. */
    protected void onInit(Bundle savedInstanceState) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.BOTTOM);
    }

    /** Second hook on the first show, after the content view is set. */
    protected void initData() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public View getContentView() {
        if (contentView == null) {
            contentView = new LinearLayout(getContext());
            contentView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout header = new LinearLayout(getContext());
            header.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            header.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bodyView = createBodyView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            contentView.addView(bodyView, params);
        }
        return contentView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getOkView() {
        return okView;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setWidth(int width) {
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setBackgroundColor(int color) {
        getContentView().setBackgroundColor(color);
    }

    /** Width of the body in dp. */
    public void setBodyWidth(int widthDp) {
        getContentView();
        bodyView.getLayoutParams().width = dp(widthDp);
        bodyView.requestLayout();
    }
}
