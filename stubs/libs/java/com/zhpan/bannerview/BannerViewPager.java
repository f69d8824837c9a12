/* Stand-in for BannerViewPager's BannerViewPager (library not served): a FrameLayout around an
 * androidx ViewPager2 whose pages come from a BaseBannerAdapter. */
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private Lifecycle lifecycle;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaseBannerAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Kept only: there is no auto-scroll timer to pause and resume with the lifecycle. */
    public void setLifecycleRegistry(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        adapter.pageClickListener = listener;
    }

    /** Shows the pages of data; the adapter must be set first. */
    public void create(List<T> data) {
        adapter.setData(data);
        viewPager.setAdapter(adapter);
    }

    public void refreshData(List<T> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }
}
