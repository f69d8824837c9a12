/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (library not served): a plain
   RecyclerView adapter over a list, with item/child click listeners, an empty view and load-more. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private int mEmptyLayoutResId;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoading;
    private boolean mLoadMoreEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    /** Called instead of convert for a rebind that carries payloads (notifyItemChanged(pos, payload)). */
    protected void convertPayloads(K helper, T item, List<Object> payloads) {
    }

    // ---- data ----

    /** Replaces the list (the given list itself is kept, null means a new empty one) and re-arms load-more. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLoading = false;
        mLoadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        boolean wasEmptyView = isEmptyViewShown();
        mData.add(data);
        if (wasEmptyView) notifyDataSetChanged();
        else notifyItemInserted(mData.size() - 1);
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmptyView = isEmptyViewShown();
        int start = mData.size();
        mData.addAll(newData);
        if (wasEmptyView) notifyDataSetChanged();
        else notifyItemRangeInserted(start, newData.size());
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        if (isEmptyViewShown()) notifyDataSetChanged();
        else notifyItemRemoved(position);
    }

    /** The item at position, or null when position is out of range. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    /** Shows this layout as the only row while the data is empty. */
    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        mEmptyLayoutResId = layoutResId;
        if (mContext == null) mContext = viewGroup.getContext();
        if (mData.isEmpty()) notifyDataSetChanged();
    }

    private boolean isEmptyViewShown() {
        return mEmptyLayoutResId != 0 && mData.isEmpty();
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    void dispatchItemChildClick(View view, int position) {
        if (mOnItemChildClickListener != null) mOnItemChildClickListener.onItemChildClick(this, view, position);
    }

    // ---- load more ----

    /** listener is asked for the next page when the last data row is bound (once, until loadMoreComplete/Fail). */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoading = false;
        mLoadMoreEnd = false;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    public void loadMoreFail() {
        // BRVAH 2.x shows a fail row that retries on tap; this stub shows nothing and only clears
        // the loading flag, so the next bind of the last data row asks the listener again.
        mLoading = false;
    }

    /** No more pages: the listener is not asked again until setNewData. */
    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    private void autoLoadMore(int position) {
        if (mLoadMoreListener == null || mLoading || mLoadMoreEnd || position != mData.size() - 1) return;
        mLoading = true;
        Runnable request = () -> {
            if (mLoading && mLoadMoreListener != null) mLoadMoreListener.onLoadMoreRequested();
        };
        if (mRecyclerView != null) mRecyclerView.post(request);
        else request.run();
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // Unlike BRVAH 2.x, which adds a load-more footer row (loading, fail or end view), this
        // stub counts only the data rows or the single empty row, so no load-more row is ever
        // shown.
        return isEmptyViewShown() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyViewShown() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) return createBaseViewHolder(inflate(mEmptyLayoutResId, parent));
        K holder = onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        return holder;
    }

    K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(inflate(mLayoutResId, parent));
    }

    View inflate(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) return;
        if (mOnItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) mOnItemClickListener.onItemClick(this, v, pos);
            });
        }
        bindRow(holder, getItem(position));
        autoLoadMore(position);
    }

    @Override
    public void onBindViewHolder(K holder, int position, List<Object> payloads) {
        if (payloads.isEmpty() || holder.getItemViewType() == EMPTY_VIEW) {
            onBindViewHolder(holder, position);
            return;
        }
        convertPayloads(holder, getItem(position), payloads);
        autoLoadMore(position);
    }

    void bindRow(K holder, T item) {
        convert(holder, item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
        if (mRecyclerView == null) mRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // The empty view spans the whole row of a grid.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == EMPTY_VIEW ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
