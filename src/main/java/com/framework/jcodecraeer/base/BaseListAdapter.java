/*
 * Keeps its own list of items and turns each getView call into a reuse-or-inflate ViewHolder
 * lookup followed by the subclass's onBind, so subclasses only fill row views.
 */
package com.framework.jcodecraeer.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items, each row inflated from itemLayoutRes() and filled by onBind.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> itemList = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given elements; a null list leaves the adapter empty.
     */
    public BaseListAdapter(Context context, List<T> datas) {
        this.context = context;
        if (datas != null) {
            itemList.addAll(datas);
        }
    }

    public abstract int itemLayoutRes();

    public abstract void onBind(int position, T item, ViewHolder holder);

    /**
     * Copies the elements rather than keeping the list, so later changes to the caller's list are
     * not shown until setItems is called again.
     */
    public void setItems(List<T> datas) {
        itemList.clear();
        itemList.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearItems() {
        itemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public T getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across setItems.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return itemList.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder tagged on a recycled row, otherwise inflates a new row from
        // itemLayoutRes.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutRes());
        onBind(position, getItem(position), holder);
        return holder.getConvertView();
    }
}
