/*
 * Checks BaseRecyclerAdapter's header handling on a real RecyclerView. With a header view, the
 * adapter adds one position in front and reports TYPE_HEADER there. The header fills a whole grid
 * row, and clicks and removals map back to data indexes. Without a header, items start at position
 * 0 as ordinary cells. Each test lays the list out in a bare Activity by idling the main looper
 * before reading view holders.
 */
package com.framework.jcodecraeer.base;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.framework.jcodecraeer.base.listener.OnItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * Built again for each test, since JUnit makes a new instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private BaseRecyclerAdapter<String> adapter() {
        // Four items with data indexes 0 to 3. onBind writes the index it is given before the
        // text, so a view's text shows which data index it was bound with, e.g. "2c".
        return new BaseRecyclerAdapter<String>(Arrays.asList("a", "b", "c", "d")) {
            @Override
            public int itemViewId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void onBind(RecyclerHolder viewHolder, int RealPosition, String data) {
                ((TextView) viewHolder.itemView).setText(RealPosition + data);
            }
        };
    }

    private RecyclerView show(RecyclerView.LayoutManager manager, BaseRecyclerAdapter<String> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling lets the layout pass run; before it, findViewHolderForAdapterPosition finds no
        // holders.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list;
    }

    private String text(RecyclerView list, int position) {
        // Throws NullPointerException when no holder is laid out at that position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void headerTakesPositionZeroAndTheWholeRow() {
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        final List<String> clicked = new ArrayList<>();
        final BaseRecyclerAdapter<String> adapter = adapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                clicked.add(adapter.getItem(adapter.getRealPosition(viewHolder)));
            }
        });
        adapter.setHeaderView(new View(activity));
        RecyclerView list = show(grid, adapter);

        // Four items plus the header give 5 positions. With 3 spans, the header's span size of 3
        // fills its row, while each item takes 1.
        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(BaseRecyclerAdapter.TYPE_NORMAL, adapter.getItemViewType(1));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // Adapter position 3 is data index 2, because the header shifts every item down by one.
        assertEquals("2c", text(list, 3));
        // The listener maps the clicked holder through getRealPosition, so the click records the
        // data item "c".
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList("c"), clicked);

        // removing "b" takes its own row out, below the header
        adapter.removeItem(1);
        // removeItem takes a data index, so 1 removes "b". The 1000 ms idle lets the removal
        // animation end before the holders are read.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(4, adapter.getItemCount());
        assertEquals("0a", text(list, 1));
        // Position 2 still reads "2c": the view for "c" moved up without being bound again, so its
        // text keeps the old index.
        assertEquals("2c", text(list, 2));
    }

    @Test
    public void withoutHeaderNoRowSpansAStaggeredGrid() {
        RecyclerView list = show(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), adapter());
        StaggeredGridLayoutManager.LayoutParams first =
                (StaggeredGridLayoutManager.LayoutParams) list.findViewHolderForAdapterPosition(0).itemView.getLayoutParams();
        assertEquals("0a", text(list, 0));
        // Without a header, the first item is an ordinary cell taking one of the two columns.
        assertFalse(first.isFullSpan());
    }
}
