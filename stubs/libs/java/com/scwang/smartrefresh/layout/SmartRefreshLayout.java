/* Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (library not served): a layout around one
   content view; dragging down at its top calls onRefresh, dragging up at its end calls onLoadMore. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = -1;

    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private boolean refreshing, loading, noMoreData;
    private float downX, downY;
    private int drag = NONE;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Sets the refresh listener and enables load-more with the same listener. */
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** Ends refreshing; load-more is possible again. */
    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        noMoreData = false;
        return this;
    }

    /** Ends refreshing and marks that there is nothing more to load. */
    public SmartRefreshLayout finishRefreshWithNoMoreData() {
        refreshing = false;
        noMoreData = true;
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    /** Ends loading; no further load-more until the next finishRefresh. */
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    // ---- layout: every child fills the layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows one gesture; returns true once it has become a pull this layout handles. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                drag = NONE;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (drag == NONE && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    int direction = dy > 0 ? PULL_DOWN : PULL_UP;
                    if (canStart(direction) && !contentCanScroll(-direction, downX, downY)) drag = direction;
                }
                View content = getChildAt(0);
                // Only the content view moves, by half the finger's distance, and it snaps back to
                // zero on release or cancel; the library also draws a refresh header and a
                // load-more footer and animates them, which this stub leaves out.
                if (drag != NONE && content != null) content.setTranslationY(dy / 2);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (drag != NONE && Math.abs(ev.getY() - downY) >= threshold) fire(drag);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (drag != NONE && getChildAt(0) != null) getChildAt(0).setTranslationY(0);
                drag = NONE;
                break;
        }
        return drag != NONE;
    }

    private boolean canStart(int direction) {
        if (refreshing || loading) return false;
        if (direction == PULL_DOWN) return refreshListener != null;
        return loadMoreListener != null && !noMoreData;
    }

    private void fire(int direction) {
        if (direction == PULL_DOWN) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Whether the content (or the scrollable view under the touch point) can still scroll that way (-1 up, 1 down). */
    private boolean contentCanScroll(int direction, float x, float y) {
        View content = getChildAt(0);
        return content != null && canScroll(content, x - content.getLeft(), y - content.getTop(), direction);
    }

    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float cx = x + group.getScrollX() - child.getLeft();
            float cy = y + group.getScrollY() - child.getTop();
            if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                    && canScroll(child, cx, cy, direction)) return true;
        }
        return false;
    }
}
