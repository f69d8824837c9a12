/* Stand-in for CityPicker's SideIndexBar (library not served): a vertical strip of index letters;
   touching it reports the letter under the finger and shows it in an overlay TextView. */
package com.zaaach.citypicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideIndexBar extends View {
    private String[] items = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int navigationBarHeight;
    private int barHeight;
    private int current = -1;
    private TextView overlay;
    private OnIndexTouchedChangedListener listener;

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setIndexItems(String[] indexItems) {
        items = indexItems;
        current = -1;
        invalidate();
    }

    /** A height change of exactly this much (the navigation bar showing or hiding) re-spaces the letters. */
    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A shrink by anything else (the soft keyboard opening) keeps the letters where they were.
        barHeight = oldh > h && oldh - h != navigationBarHeight ? oldh : h;
    }

    /** The TextView that shows the touched letter while the finger is down; hidden otherwise. */
    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.overlay = overlay;
        overlay.setVisibility(GONE);
        return this;
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        int height = barHeight > 0 ? barHeight : getHeight();
        return Math.max(1, height - getPaddingTop() - getPaddingBottom()) / (float) items.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < items.length; i++) {
            paint.setColor(i == current ? Color.parseColor("#3875F6") : Color.parseColor("#666666"));
            float centerY = getPaddingTop() + itemHeight * (i + 0.5f);
            canvas.drawText(items[i], x, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(items.length - 1, index));
                if (index != current) {
                    current = index;
                    if (overlay != null) {
                        overlay.setText(items[index]);
                        overlay.setVisibility(VISIBLE);
                    }
                    if (listener != null) listener.onIndexChanged(items[index], index);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                if (overlay != null) overlay.setVisibility(GONE);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }
}
