/*
 * Gives every grid cell left and right offsets that together leave exactly spacing pixels between
 * neighbouring columns, and top or bottom offsets that separate the rows. Each cell's horizontal
 * offsets are derived from its span index. The first row is recognised by adapter position alone.
 */
package com.framework.jcodecraeer.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a GridLayoutManager grid, taken from a dimen resource; with
 * includeEdge the outer border of the grid gets the same spacing.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel size of the dimen resource, read once in the constructor.
     */
    private final int spacing;
    private final boolean includeEdge;

    public DividerGridItemDecoration(Context context, int dimenRes, boolean includeEdge) {
        this.spacing = context.getResources().getDimensionPixelSize(dimenRes);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager must be a GridLayoutManager and the item's params must be its
        // LayoutParams; otherwise these casts throw.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        int column = params.getSpanIndex();
        int position = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right offsets of 12/4,
            // 8/8 and 4/12. Every neighbouring pair adds up to 12, and the outer edges get the
            // full 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // The first spanCount adapter positions count as the top row and get the top edge;
            // every row then gets a bottom spacing.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With spanCount 3 and spacing 12, columns 0, 1 and 2 get 0/8, 4/4 and 8/0. Inner gaps
            // are 8+4 = 12 and the outer edges are 0; integer division can lose a pixel when
            // spacing is not a multiple of spanCount.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // The top row gets no top offset, so rows are separated only by the top offset of the
            // rows below.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
