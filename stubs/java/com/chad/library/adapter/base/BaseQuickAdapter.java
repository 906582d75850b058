/*
 * Stand-in for the BaseQuickAdapter 2.x library, which no registry serves here: a real
 * RecyclerView.Adapter that inflates one row layout per data item and binds it through
 * convert(holder, item), with a header row and a footer row (each a LinearLayout holding the added
 * views), an empty view shown as the only row while the data is empty, and a row click listener
 * that is given data positions (the header row not counted). Only the members the app calls.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int ITEM_VIEW = 0;
    private static final int HEADER_VIEW = 0x111;
    private static final int FOOTER_VIEW = 0x333;
    private static final int EMPTY_VIEW = 0x555;

    /**
     * The context of the RecyclerView, set when the first row is created, so convert can use it.
     */
    protected Context mContext;

    private final int mLayoutResId;

    private List<T> mData;

    private LinearLayout mHeaderLayout;

    private LinearLayout mFooterLayout;

    /**
     * Holds the view given to setEmptyView, so the empty row keeps one container while the view
     * inside it changes.
     */
    private FrameLayout mEmptyLayout;

    private View mEmptyView;

    private OnItemClickListener mOnItemClickListener;

    /**
     * A null list starts the adapter empty. The list given is kept, not copied.
     */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Binds one data item into its row. The item is the element of getData() at the row's data
     * position.
     */
    protected abstract void convert(K helper, T item);

    /**
     * The list shown, never null; changing it needs notifyDataSetChanged.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Shows this list instead of the current one (a null list clears it).
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the current data.
     */
    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(newData);
        if (wasEmpty) {
            // The empty row, if any, gives way to the data rows.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + mData.size() - newData.size(), newData.size());
        }
    }

    /**
     * Sets the view shown as the only row while the data is empty; null shows no empty row.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        if (emptyView != null) {
            if (mEmptyLayout == null) {
                mEmptyLayout = new FrameLayout(emptyView.getContext());
                mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (emptyView.getParent() != mEmptyLayout) {
                detach(emptyView);
                mEmptyLayout.removeAllViews();
                ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mEmptyLayout.addView(emptyView, lp);
            }
        } else if (mEmptyLayout != null) {
            mEmptyLayout.removeAllViews();
        }
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Adds a view to the header row at this index (-1 or out of range appends), laid out in this
     * LinearLayout orientation. Returns the index it took.
     */
    public int addHeaderView(View header, int index, int orientation) {
        if (mHeaderLayout == null) {
            mHeaderLayout = newEdgeLayout(header.getContext());
        }
        int at = addToLayout(mHeaderLayout, header, index, orientation);
        notifyDataSetChanged();
        return at;
    }

    /**
     * Adds a view to the footer row at this index (-1 or out of range appends), laid out in this
     * LinearLayout orientation. Returns the index it took.
     */
    public int addFooterView(View footer, int index, int orientation) {
        if (mFooterLayout == null) {
            mFooterLayout = newEdgeLayout(footer.getContext());
        }
        int at = addToLayout(mFooterLayout, footer, index, orientation);
        notifyDataSetChanged();
        return at;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        if (position - headers < mData.size()) {
            return ITEM_VIEW;
        }
        return FOOTER_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        switch (viewType) {
            case HEADER_VIEW:
                return createBaseViewHolder(detach(mHeaderLayout));
            case FOOTER_VIEW:
                return createBaseViewHolder(detach(mFooterLayout));
            case EMPTY_VIEW:
                return createBaseViewHolder(detach(mEmptyLayout));
            default:
                View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
                final K holder = createBaseViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getBindingAdapterPosition();
                        if (mOnItemClickListener == null || position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                    }
                });
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == ITEM_VIEW) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /**
     * Every holder is a plain BaseViewHolder (the only holder type the app uses).
     */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private boolean isEmptyShown() {
        return mEmptyView != null && mData.isEmpty();
    }

    private int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private static LinearLayout newEdgeLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static int addToLayout(LinearLayout layout, View view, int index, int orientation) {
        layout.setOrientation(orientation);
        // A vertical row spans the list's width, a horizontal one its height.
        if (orientation == LinearLayout.VERTICAL) {
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        detach(view);
        int count = layout.getChildCount();
        int at = index < 0 || index > count ? count : index;
        layout.addView(view, at);
        return at;
    }

    /**
     * Takes the view out of its old parent, so it can go into a new row or container.
     */
    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    public interface OnItemClickListener {
        /**
         * The position is the item's index in getData().
         */
        @SuppressWarnings("rawtypes")
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
