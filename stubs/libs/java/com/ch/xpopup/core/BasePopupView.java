/* Stand-in for XPopup's BasePopupView (library not served): a dimmed full-window overlay added to
 * the activity's decor view, holding the subclass's getImplLayoutId() layout. */
package com.ch.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private boolean destroyOnDismiss;
    private boolean created;
    int popupGravity = Gravity.CENTER;
    int defaultWidth = LayoutParams.WRAP_CONTENT;
    private final FrameLayout popupContainer;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
        popupContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(limit(widthSpec, BasePopupView.this.getMaxWidth()),
                        limit(heightSpec, BasePopupView.this.getMaxHeight()));
            }
        };
        // Taps on the popup itself must not reach the dim area behind it.
        popupContainer.setClickable(true);
    }

    private static int limit(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        int size = mode == MeasureSpec.UNSPECIFIED ? max : Math.min(MeasureSpec.getSize(spec), max);
        return MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
    }

    /** Options from XPopup.Builder.asCustom. */
    public void setOptions(boolean touchOutside, boolean backPressed, boolean destroy) {
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
        destroyOnDismiss = destroy;
    }

    protected abstract int getImplLayoutId();

    /** Called once after the layout is inflated and the popup is in the window. */
    protected void onCreate() {
    }

    /** A positive size in px, MATCH_PARENT or WRAP_CONTENT; 0 keeps the default. */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** Upper bounds in px when positive. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /**
     * Unlike XPopup, which animates the popup in, this stub attaches it to the decor view at once
     * with no show animation.
     */
    public BasePopupView show() {
        if (getParent() != null) return this;
        boolean inflate = !created;
        if (inflate) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContainer, true);
            created = true;
        }
        int w = getPopupWidth(), h = getPopupHeight();
        LayoutParams lp = new LayoutParams(w != 0 ? w : defaultWidth,
                h != 0 ? h : LayoutParams.WRAP_CONTENT, popupGravity);
        if (popupContainer.getParent() == null) addView(popupContainer, lp);
        else popupContainer.setLayoutParams(lp);
        ViewGroup decor = (ViewGroup) activityOf(getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        if (inflate) onCreate();
        return this;
    }

    /**
     * The popup is removed at once here, with no dismiss animation as in XPopup.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        parent.removeView(this);
        if (destroyOnDismiss) {
            popupContainer.removeAllViews();
            created = false;
        }
    }

    /** The popup holds focus while shown, so the activity's back key comes here first. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss();
        return true;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("A popup needs an Activity context");
    }
}
