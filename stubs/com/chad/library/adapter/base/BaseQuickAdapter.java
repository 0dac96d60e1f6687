// Stand-in for BRVAH 2.x (BaseRecyclerViewAdapterHelper) BaseQuickAdapter, which the registry does not serve
// (it serves only 3.x, whose API differs). A small RecyclerView adapter written from the app's calls: one layout
// per row bound through convert(), a header row, an empty view, item clicks and a load-more footer.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View types of the rows the adapter adds itself; far from the small types the app's items use. */
    private static final int HEADER_VIEW = 0x10000111;
    private static final int LOADING_VIEW = 0x10000222;
    private static final int EMPTY_VIEW = 0x10000555;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private View emptyView;
    private FrameLayout loadingLayout;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private SpanSizeLookup spanSizeLookup;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one data item to its row. */
    protected abstract void convert(K helper, T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /** The item at a data position (headers not counted), or null outside the data. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void replaceData(@NonNull Collection<? extends T> data) {
        if (data != mData) {
            List<T> copy = new ArrayList<>(data);
            mData.clear();
            mData.addAll(copy);
        }
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Nullable
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** Adds a view to the header row, the first row of the list. Returns its index in that row. */
    public int addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
        return headerLayout.getChildCount() - 1;
    }

    /** The view shown in place of the rows while the data is empty. */
    public void setEmptyView(View view) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
        }
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams own = view.getLayoutParams();
        if (own != null) {
            lp.width = own.width;
            lp.height = own.height;
        }
        emptyLayout.setLayoutParams(lp);
        emptyLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        emptyLayout.addView(view);
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, @Nullable ViewGroup viewGroup) {
        ViewGroup parent = viewGroup != null ? viewGroup : recyclerView;
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Turns load-more on: while the data is not empty a footer row follows it, and binding that row
     * asks the listener for the next page, once until loadMoreComplete or setEnableLoadMore.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loading = false;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        notifyDataSetChanged();
    }

    /** Shows or hides the load-more footer; either way no page is pending any more. */
    public void setEnableLoadMore(boolean enable) {
        boolean shown = isLoadMoreShown();
        loadMoreEnable = enable;
        loading = false;
        if (shown != isLoadMoreShown()) {
            notifyDataSetChanged();
        }
    }

    /** The requested page has been handled; the next bind of the footer asks for another one. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** Whether a requested page is pending. */
    public boolean isLoading() {
        return loading;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean isEmptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private boolean isLoadMoreShown() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        int count = headerCount();
        if (isEmptyShown()) {
            return count + 1;
        }
        return count + mData.size() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        int index = position - headers;
        return index < mData.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    /** View type of the data item at a data position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout of the rows of a view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    private boolean isOwnType(int viewType) {
        return viewType == HEADER_VIEW || viewType == EMPTY_VIEW || viewType == LOADING_VIEW;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW) {
            view = detached(headerLayout);
        } else if (viewType == EMPTY_VIEW) {
            view = detached(emptyLayout);
        } else if (viewType == LOADING_VIEW) {
            if (loadingLayout == null) {
                loadingLayout = new FrameLayout(mContext);
                loadingLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ProgressBar progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
                loadingLayout.addView(progress, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            view = detached(loadingLayout);
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        return createBaseViewHolder(view);
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            requestLoadMore(holder.itemView);
            return;
        }
        if (isOwnType(viewType)) {
            return;
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos - headerCount());
                    }
                }
            });
        }
        convert(holder, mData.get(position - headerCount()));
    }

    private void requestLoadMore(View footer) {
        if (loading || loadMoreListener == null) {
            return;
        }
        loading = true;
        final RequestLoadMoreListener listener = loadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        // Posted: the listener changes the data, which must not happen while the list is laid out.
        (recyclerView != null ? recyclerView : footer).post(request);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isOwnType(getItemViewType(position))) {
                        return grid.getSpanCount();
                    }
                    return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(grid, position - headerCount());
                }
            });
        }
    }
}
