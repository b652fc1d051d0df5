/*
 * Binds ClassifyModel items into a grid where each cell shows the item's name and passes taps to
 * an optional OnItemClickListener. Items arrive through addDatas, which hands the list to the base
 * adapter's setItems. The base adapter then calls onBind for each cell it shows.
 */
package com.dralalix.examapp.adapter;

import android.content.Context;
import android.view.View;

import com.framework.jcodecraeer.base.BaseListAdapter;
import com.framework.jcodecraeer.base.ViewHolder;
import com.dralalix.examapp.R;
import com.dralalix.examapp.model.ClassifyModel;

import java.util.List;

/**
 * Grid of projects (or categories), one name per cell.
 */
public class HomeGridProjectAdapter extends BaseListAdapter<ClassifyModel> {

    private OnItemClickListener listener;

    public HomeGridProjectAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the grid's items with the given ones.
     */
    public void addDatas(List<ClassifyModel> datas) {
        setItems(datas);
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_home_grid_project;
    }

    @Override
    public void onBind(final int position, final ClassifyModel item, ViewHolder holder) {
        holder.getTextView(R.id.item_grid_project_name).setText(item.getName());
        // A new listener is attached on every bind, so a recycled cell always reports the position
        // and item it was last bound to. Taps made while no listener is set are ignored.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ClassifyModel item);
    }
}
