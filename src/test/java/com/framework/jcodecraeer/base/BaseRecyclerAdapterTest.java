package com.framework.jcodecraeer.base;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    @Test
    public void headerTakesPositionZeroAndTheWholeRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        final List<String> clicked = new ArrayList<>();
        final BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(Arrays.asList("a", "b", "c", "d")) {
            @Override
            public int itemViewId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void onBind(RecyclerHolder viewHolder, int RealPosition, String data) {
                ((TextView) viewHolder.itemView).setText(RealPosition + data);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                clicked.add(adapter.getItem(adapter.getRealPosition(viewHolder)));
            }
        });
        adapter.setHeaderView(new View(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(BaseRecyclerAdapter.TYPE_NORMAL, adapter.getItemViewType(1));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        View third = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("2c", ((TextView) third).getText().toString());
        third.performClick();
        assertEquals(Arrays.asList("c"), clicked);
    }
}
