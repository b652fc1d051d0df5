package com.framework.jcodecraeer.refreshableview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout that can start a refresh from code (autoRefresh) and reports, through
 * OnLoadListener, when its list child stops scrolling at the end (pull up to load more).
 */
public class XSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public XSwipeRefreshLayout(Context context) {
        super(context);
    }

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    /**
     * Shows the spinner and fires the refresh listener on the next message loop, so a listener set
     * right after this call is the one fired.
     */
    public void autoRefresh() {
        setRefreshing(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Watches the first RecyclerView or AbsListView child; onLoad fires each time its scrolling
     * stops with no more content below, unless a refresh is showing.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            checkLoad(recyclerView);
                        }
                    }
                });
                return;
            }
            if (child instanceof AbsListView) {
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            checkLoad(view);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
                return;
            }
        }
    }

    private void checkLoad(View list) {
        if (loadListener != null && !isRefreshing() && !list.canScrollVertically(1)) {
            loadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
