package com.framework.jcodecraeer.base.listener;

import com.framework.jcodecraeer.base.RecyclerHolder;

/**
 * RecyclerView ItemView 点击事件
 */
public interface OnItemClickListener {
    /**
     * Receives the holder of the tapped row.
     */
    void onItemClick(RecyclerHolder holder);
}
