/*
 * Generic RecyclerView adapter that keeps its own list of items and can put one header view at
 * adapter position 0. Subclasses supply the row layout through itemViewId and fill rows through
 * onBind. With a header, adapter positions are list indexes plus one, and getRealPosition converts
 * back. Click and long-click listeners are wired only into holders created while they are set.
 * Grid and staggered-grid managers stretch the header across the full width.
 */
package com.framework.jcodecraeer.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.jcodecraeer.base.listener.OnItemClickListener;
import com.framework.jcodecraeer.base.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    /**
     * Holds list indexes, not adapter positions: with a header, list index i appears at adapter
     * position i + 1.
     */
    protected List<T> itemList = new ArrayList<>();
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;
    /**
     * Null means the adapter has no header.
     */
    private View mHeaderView;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    public BaseRecyclerAdapter() {

    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter.
     */
    public BaseRecyclerAdapter(List<T> datas) {
        itemList.addAll(datas);
    }

    /**
     * onCreateViewHolder wires a listener only while this field is non-null, so set it before the
     * rows are first created.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener li) {
        mLongListener = li;
    }

    /**
     * 头部的View
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        // The header takes adapter position 0 and shifts every item down by one; a header set
        // before is taken out of that position first.
        if (mHeaderView != null) notifyItemRemoved(0);
        mHeaderView = headerView;
        if (headerView != null) notifyItemInserted(0);

    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * 数组添加，自动刷新界面
     */
    public void addItems(T[] datas) {
        // Adds one element at a time, then redraws the whole list. A null array throws
        // NullPointerException.
        for (T data : datas) {
            itemList.add(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 集合添加，自动刷新界面
     */
    public void addItems(List<T> datas) {
        itemList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 移除指定位置的数据，自动刷新界面
     */
    public void removeItem(int position) {
        // position is an index into itemList; with a header its row sits one further down. An
        // index outside the list throws IndexOutOfBoundsException.
        itemList.remove(position);
        notifyItemRemoved(mHeaderView == null ? position : position + 1);
    }

    /**
     * 设置数据
     *
     * @param datas
     */
    public void setItems(List<T> datas) {
        // The list is cleared before it is refilled, so passing itemList itself leaves the adapter
        // empty.
        itemList.clear();
        itemList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 清空数据集合
     */
    public void clearItems() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, not an adapter position. With a header, convert the position first with
     * getRealPosition.
     */
    public T getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Ignores the header, so this returns true even when only the header is shown.
     */
    public boolean isEmpty() {
        return itemList.isEmpty();
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with a header, position 0 gives TYPE_HEADER, and position 3 gives TYPE_NORMAL,
        // showing itemList[2].
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerHolder recyclerHolder;
        // The same header View instance is wrapped every time, so only one header holder can exist.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new HeaderHolder(mHeaderView);
        }
        // The parent is passed so the row gets its layout params, while attachToRoot is false
        // because RecyclerView adds the view itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(itemViewId(), parent, false);
        recyclerHolder = new RecyclerHolder(itemView);
        if (mListener != null) {
            // The listener receives the holder rather than a fixed position, so it can read the
            // row's current position when the click happens.
            final RecyclerHolder holder = recyclerHolder;
            recyclerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(holder);
                }
            });
        }
        if (mLongListener != null) {
            final RecyclerHolder holder = recyclerHolder;
            recyclerHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongListener.onItemLongClick(holder);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            //进行头布局的绑定工作，目前暂无事情可做
            HeaderHolder holder = (HeaderHolder) viewHolder;
            onBindHeader(holder);
        } else {
            // Uses the holder's layout position minus the header. Example: with a header, layout
            // position 1 becomes itemList index 0.
            position = getRealPosition(viewHolder);
            T data = itemList.get(position);
            onBind(viewHolder, position, data);
        }
    }

    /**
     * Empty hook. Override it to fill in the header view.
     */
    public void onBindHeader(HeaderHolder viewHolder) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // This replaces any span lookup already set on the manager. Example: in a 3-column
            // grid the header gets span 3 and each item gets span 1.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Only the header spans the full width of a staggered grid.
            p.setFullSpan(getItemViewType(holder.getLayoutPosition()) == TYPE_HEADER);
        }
    }

    /**
     * Example: with a header, layout position 4 maps to list index 3. Called on the header holder,
     * it returns -1.
     */
    public int getRealPosition(RecyclerHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    /**
     * Layout resource that is inflated for every normal row.
     */
    abstract public int itemViewId();

    /**
     * RealPosition is the index into itemList, already corrected for the header.
     */
    abstract public void onBind(RecyclerHolder viewHolder, int RealPosition, T data);

    public class HeaderHolder extends RecyclerHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 items plus a header gives 6.
        return mHeaderView == null ? itemList.size() : itemList.size() + 1;
    }
}
