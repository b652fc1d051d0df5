/*
 * List-row holder: the first use inflates the row and tags it with its holder, later uses read the
 * holder back from a recycled row's tag, and child views are cached by id.
 */
package com.framework.jcodecraeer.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of BaseListAdapter: inflates the row once and keeps it as the convert view's tag.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, int layoutRes, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // The tag is how get finds this holder again when the list hands the row back as
        // convertView.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutRes) {
        if (convertView == null) {
            return new ViewHolder(context, layoutRes, parent);
        }
        // Assumes the recycled row came from this class, since only those rows carry a ViewHolder
        // tag.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ViewHolder setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }
}
