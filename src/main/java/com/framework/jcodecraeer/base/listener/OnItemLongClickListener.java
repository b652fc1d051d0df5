package com.framework.jcodecraeer.base.listener;

import com.framework.jcodecraeer.base.RecyclerHolder;

/**
 * RecyclerView ItemView 长按事件
 */
public interface OnItemLongClickListener {
    /**
     * Receives the holder of the long-pressed row.
     */
    void onItemLongClick(RecyclerHolder holder);
}
