/*
 * Abstract RecyclerView adapter that holds a list of T and lays out positions as an optional
 * header at 0, then the data items, then an optional load-more row. Subclasses create and bind
 * only the data rows, which get view type 0. addItems and clear change the list without notifying,
 * so the caller must refresh the view. The state setters notify only when a flag actually changes.
 */
package com.drasaza.market.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.widget.CustomView.ProgressWheel;

import java.util.LinkedList;
import java.util.List;

public abstract class LoadMoreAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    private boolean hasLoadMore;
    private boolean loading;
    private boolean hasHeader = false;

    private View footerView;
    private int textColor = Color.BLUE;
    private final List<T> items;

    public LoadMoreAdapter() {
        items = new LinkedList<>();
    }

    /**
     * The view given here is stored in footerView and served as the type-2 row at position 0.
     * notifyItemInserted(0) shifts every other position down by one.
     */
    public void setHeaderView(View view) {
        this.footerView = view;
        hasHeader = true;
        notifyItemInserted(0);
    }

    /**
     * No refresh is triggered; the color takes effect the next time the load-more row is bound.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    // 视图类型：1 加载更多，2 头部视图，其余为数据项
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_load_more, parent, false);
            holder = new LoadMoreViewHolder(loadMoreView);
        } else if (viewType == 2) {
            // Every header holder wraps the same View instance, the one passed to setHeaderView.
            holder = new FooterViewHolder(footerView);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            // Loading shows the wheel. Otherwise the row shows the end-of-data message, so with
            // load-more enabled and loading false the row reads as finished.
            if (loading) {
                ((LoadMoreViewHolder) holder).progress.setVisibility(View.VISIBLE);
                ((LoadMoreViewHolder) holder).text.setText("正在加载");
                ((LoadMoreViewHolder) holder).text.setTextColor(textColor);
            } else {
                ((LoadMoreViewHolder) holder).progress.setVisibility(View.GONE);
                ((LoadMoreViewHolder) holder).text.setText("没有更多数据了");
                ((LoadMoreViewHolder) holder).text.setTextColor(textColor);
            }
        } else if (holder instanceof FooterViewHolder) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            // The position passed on still counts the header; getItem(position) subtracts it when
            // a header is present.
            bindItemViewHolder((VH) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned only at the row after the data: dataSize + 1 with a header, dataSize
        // without. For example, with a header and 5 items, position 0 is the header, 1 to 5 are
        // items and 6 is the load-more row.
        if(position == (getDataSize() + (hasHeader ? 1 : 0))) {
            // 最后一行
            if (hasLoadMore) {
                return 1;
            }
        }else{
            if(position == 0 && hasHeader){
                return 2;
            }
        }
        // Data rows are type 0, which is the viewType subclasses receive in createItemViewHolder.
        return 0;
    }

    /**
     * Returns the live list, so changes through it bypass any notification, just as addItems and
     * clear do.
     */
    public List<T> getItems() {
        return items;
    }

    public void addItems(List<T> list) {
        // A null list is ignored.
        if (list != null) {
            items.addAll(list);
        }
    }

    public void clear() {
        items.clear();
    }

    private int getDataSize() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // For example, a header, 5 items and load-more give 7 rows.
        return getDataSize() + (hasLoadMore ? 1 : 0) + (hasHeader ? 1 : 0);
    }

    public T getItem(int position) {
        // With a header, positions above items.size() return null, and the rest map to
        // items.get(position - 1). With a header and 5 items, position 6 gives null and position 3
        // gives items.get(2).
        if((!hasHeader && position > items.size() - 1)
            || hasHeader && position > items.size()){
            return null;
        }
        if (hasHeader) {
            return items.get(position - 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLoadMoreEnabled(boolean hasLoadMore) {
        if (this.hasLoadMore != hasLoadMore) {
            this.hasLoadMore = hasLoadMore;
            notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    /**
     * Changes both flags with a single full refresh, rather than up to two refreshes through the
     * separate setters.
     */
    public void setState(boolean loading, boolean hasLoadMore) {
        if (this.loading != loading || this.hasLoadMore != hasLoadMore) {
            this.loading = loading;
            this.hasLoadMore = hasLoadMore;
            notifyDataSetChanged();
        }
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(VH holder, int position);

    /**
     * Holds the header view; its content field is looked up by the id tv_content.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final TextView content;

        public FooterViewHolder(View v) {
            super(v);
            content = (TextView) v.findViewById(R.id.tv_content);
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public final ProgressWheel progress;
        public final TextView text;

        public LoadMoreViewHolder(View v) {
            super(v);
            progress = (ProgressWheel) v.findViewById(R.id.progress_view);
            text = (TextView) v.findViewById(R.id.tv_content);
        }
    }
}
