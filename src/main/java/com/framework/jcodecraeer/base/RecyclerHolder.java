/*
 * RecyclerView holder that caches child lookups by id, with chained setters for text and
 * visibility.
 */
package com.framework.jcodecraeer.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * ViewHolder of BaseRecyclerAdapter; looked-up child views are cached by id.
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The first lookup of an id searches the row and stores the view, so later binds of this
        // recycled row skip findViewById.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public RecyclerHolder setText(int id, CharSequence text) {
        // The view at id must be a TextView, or the cast fails.
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    public RecyclerHolder setVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }
}
