package com.dralalix.examapp;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.ui.DetailActivity;
import com.dralalix.examapp.ui.MainActivity;
import com.dralalix.examapp.ui.MajorClassifyActivity;
import com.dralalix.examapp.ui.ProjectClassifyActivity;
import com.dralalix.examapp.ui.SearchActivity;
import com.dralalix.examapp.ui.SubjectClassifyActivity;
import com.dralalix.examapp.utils.HighLightUtils;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends StandInSupport {

    static int count(final View list) throws Exception {
        settle();
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((android.widget.AdapterView<?>) list).getAdapter().getCount();
    }

    /** A finger drags the list up and lets go. */
    static void dragUp(View list) throws Exception {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    @Test
    public void explore() throws Exception {
        AppController.isFirst = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView news = main.findViewById(R.id.recyclerView_home_content_main);
        XSwipeRefreshLayout swipe = main.findViewById(R.id.swipelayout_home_content_main);
        GridView grid = main.findViewById(R.id.gridView_home_subject);
        ViewPager banners = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.cycleView_home_banner)).getChildAt(0);
        System.out.println("news " + count(news) + " grid " + count(grid) + " banners " + banners.getAdapter().getCount() + " refreshing " + swipe.isRefreshing());
        swipe.autoRefresh();
        System.out.println("after refresh news " + count(news) + " grid " + count(grid));
        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        Html5 h = (Html5) detail.getSerializableExtra("Html5");
        System.out.println("detail " + h.getTitle() + " " + h.getUrl());
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        settle();
        System.out.println("detail url " + shadowOf((android.webkit.WebView) d.findViewById(R.id.webView_detail)).getLastLoadedUrl()
                + " title " + ((TextView) d.findViewById(R.id.tv_my_title)).getText());

        dragUp(news);
        System.out.println("after drag news " + count(news) + " toast " + ShadowToast.getTextOfLatestToast());
        dragUp(news);
        System.out.println("after drag2 news " + count(news) + " toast " + ShadowToast.getTextOfLatestToast());
        dragUp(news);
        System.out.println("after drag3 news " + count(news) + " toast " + ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ed_home_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText input = s.findViewById(R.id.search_input);
        ListView list = s.findViewById(R.id.search_list);
        input.setText("会计");
        System.out.println("search " + count(list));
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(" row " + ((TextView) list.getChildAt(i)).getText());
        input.setText("");
        System.out.println("cleared " + count(list));
        input.setText("会计");
        count(list);
        list.getChildAt(0).performClick();
        System.out.println("result opens " + shadowOf(s).getNextStartedActivity());
        input.requestFocus();
        System.out.println("focus " + s.getCurrentFocus());
    }
}
