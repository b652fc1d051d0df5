/*
 * Robolectric tests for the home screen, news detail, search, the classify screens and
 * HighLightUtils. launch clears AppController.isFirst and builds MainActivity. The run helper
 * alternates short real sleeps with advancing the main looper's clock, so background responses can
 * arrive and their posted callbacks then run. count, dragUp and the tests call run after every
 * action that loads data, and some tests swap the server property to force a failed load before
 * restoring it.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends StandInSupport {

    static MainActivity launch() throws Exception {
        // The flag is cleared before the activity is built, so onCreate sees it already false.
        AppController.isFirst = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run();
        return main;
    }

    /** Lets requests answer while the main looper's clock runs on, as frames and posts would on a device. */
    static void run() throws Exception {
        // Thirty rounds of a 10 ms sleep and a 10 ms idle give network threads about 300 ms of
        // real time and advance the looper clock by 300 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static int count(View list) throws Exception {
        // Running first lets any pending page arrive before the count is read. RecyclerView and
        // AdapterView keep their counts under different methods.
        run();
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((android.widget.AdapterView<?>) list).getAdapter().getCount();
    }

    /** A finger drags the list up to its end and lets go. */
    static void dragUp(View view) throws Exception {
        // Moves from 90% to 10% of the view's height in 20 steps of 20 ms. For a height of 1000
        // that is 900 to 100, 40 px per move, and the finger lifts at 420 ms.
        int from = view.getHeight() * 9 / 10, to = view.getHeight() / 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, to, 0));
        // The two-second idle lets the fling and any load-more animation finish before requests
        // are given time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        run();
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // When several views carry the text, the last one found in the decor view's traversal
        // order is clicked.
        found.get(found.size() - 1).performClick();
    }

    /** The text has coloured parts, each of them the key. */
    static boolean highlighted(TextView view, String key) {
        // Returns false if any coloured span covers text other than key, and also when there are
        // no spans, so plain text never counts.
        if (!(view.getText() instanceof Spanned)) return false;
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            if (!key.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) return false;
        }
        return spans.length > 0;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_my_title)).getText().toString();
    }

    @Test
    public void homeLoadsRefreshesPagesAndOpensNews() throws Exception {
        MainActivity main = launch();
        RecyclerView news = main.findViewById(R.id.recyclerView_home_content_main);
        XSwipeRefreshLayout swipe = main.findViewById(R.id.swipelayout_home_content_main);
        GridView projects = main.findViewById(R.id.gridView_home_subject);
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.cycleView_home_banner)).getChildAt(0);
        // First load: 7 news rows, 3 project tiles and 2 banner pages.
        assertEquals(7, count(news));
        assertEquals(3, count(projects));
        assertEquals(2, banners.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());

        // The news item at adapter position 1 opens a detail page whose web view loads the show
        // URL for id 1 on the current server.
        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        run();
        assertEquals("一级建造师报名时间公布", title(detail));
        assertEquals(server.url() + "index.php?g=app&m=news&a=show&id=1",
                shadowOf((WebView) detail.findViewById(R.id.webView_detail)).getLastLoadedUrl());

        // Two drags to the end load one more page each, ending at 9 rows.
        dragUp(swipe);
        dragUp(swipe);
        assertEquals(9, count(news));
        // The reset ensures the asserted toast came from the third drag, which finds nothing more
        // and leaves the count at 9.
        ShadowToast.reset();
        dragUp(swipe);
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
        assertEquals(9, count(news));

        // Refreshing returns to the first 7 rows, and the same two drags again reach 9, so paging
        // restarts after a refresh.
        swipe.autoRefresh();
        assertEquals(7, count(news));
        assertEquals(3, count(projects));
        dragUp(swipe);
        dragUp(swipe);
        assertEquals(9, count(news));
    }

    @Test
    public void searchListsHighlightedNewsAndFiltersHome() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.ed_home_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        ListView results = search.findViewById(R.id.search_list);
        // Results follow the text as typed. A match gives 3 highlighted rows, while a non-matching
        // or empty query gives none.
        input.setText("会计");
        assertEquals(3, count(results));
        for (int i = 0; i < 3; i++) {
            assertTrue(highlighted((TextView) results.getChildAt(i), "会计"));
        }
        input.setText("无此新闻");
        assertEquals(0, count(results));
        input.setText("");
        assertEquals(0, count(results));

        input.setText("会计");
        count(results);
        results.getChildAt(0).performClick();
        // Picking a result starts an activity that carries the chosen news item as the "Html5"
        // extra.
        Html5 picked = (Html5) shadowOf(search).getNextStartedActivity().getSerializableExtra("Html5");
        assertEquals("初级会计备考经验分享", picked.getTitle());

        shadowOf(search).setCurrentFocus(input);
        // Enter needs the input focused to finish the search. receiveResult then hands the result
        // to MainActivity, since Robolectric does not deliver it on its own.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        RecyclerView news = main.findViewById(R.id.recyclerView_home_content_main);
        assertEquals(4, count(news));
        // Row 0 is skipped; each later row must highlight the key in its title or its content.
        for (int i = 1; i < news.getChildCount(); i++) {
            View row = news.getChildAt(i);
            assertTrue(highlighted((TextView) row.findViewById(R.id.item_home_title), "会计")
                    || highlighted((TextView) row.findViewById(R.id.item_home_content), "会计"));
        }

        main.findViewById(R.id.ed_home_search).performClick();
        open = shadowOf(main).getNextStartedActivity();
        search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        input = search.findViewById(R.id.search_input);
        // Leaving with back and a non-matching query still filters the home list, leaving a single
        // row.
        input.setText("无此新闻");
        shadowOf(search).setCurrentFocus(input);
        search.onBackPressed();
        shadowOf(main).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(1, count(news));
    }

    @Test
    public void classifyOpensSubjectsThenMajors() throws Exception {
        MainActivity main = launch();
        ((GridView) main.findViewById(R.id.gridView_home_subject)).getChildAt(0).performClick();
        Intent fromGrid = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectClassifyActivity.class.getName(), fromGrid.getComponent().getClassName());
        assertEquals("建筑工程", ((ClassifyModel) fromGrid.getSerializableExtra("classify_model")).getName());

        // The first classify screen is built while the server is unreachable, and its "确定" button
        // is clicked. The server is then restored so the second screen loads normally.
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:9/");
        ProjectClassifyActivity failed = Robolectric.buildActivity(ProjectClassifyActivity.class).setup().get();
        run();
        clickText(failed, "确定");
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());
        ProjectClassifyActivity classify = Robolectric.buildActivity(ProjectClassifyActivity.class).setup().get();
        run();
        // The chooser starts on the first project. Picking row 1 in the 3-row popup renames it and
        // closes the popup.
        TextView chooser = classify.findViewById(R.id.btn_show_classify);
        assertEquals("建筑工程", chooser.getText().toString());
        chooser.performClick();
        PopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(drop.isShowing());
        ListView list = (ListView) drop.getContentView();
        assertEquals(3, count(list));
        list.getChildAt(1).performClick();
        assertEquals("财会金融", chooser.getText().toString());
        assertFalse(drop.isShowing());
        clickText(classify, "确定");

        SubjectClassifyActivity subjects = Robolectric.buildActivity(SubjectClassifyActivity.class,
                shadowOf(classify).getNextStartedActivity()).setup().get();
        // Row 0 is the banner row with 2 pages; row 1 is the first subject, which opens the major
        // screen without an "ExtraExam" extra.
        RecyclerView rows = subjects.findViewById(R.id.recyclerView_subject_detail_list);
        assertEquals(2, count(rows));
        assertEquals("财会金融", title(subjects));
        ViewPager banners = (ViewPager) ((ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent majors = shadowOf(subjects).getNextStartedActivity();
        assertEquals(MajorClassifyActivity.class.getName(), majors.getComponent().getClassName());
        assertEquals("初级会计", ((ClassifyModel) majors.getSerializableExtra("classify_model")).getName());
        assertNull(majors.getSerializableExtra("ExtraExam"));
    }

    @Test
    public void highlightColoursEveryMatchOnly() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Every occurrence gets its own span. The second starts at 3: two characters for the first
        // match plus the "a".
        HighLightUtils.setHighLightText(view, "考试a考试", "考试");
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[1]));
        HighLightUtils.setHighLightText(view, "考试", "无");
        assertFalse(highlighted(view, "考试"));
        // A null or empty key leaves the text unchanged and not Spanned, so nothing gets coloured.
        for (String none : new String[]{null, ""}) {
            HighLightUtils.setHighLightText(view, "考试", none);
            assertEquals("考试", view.getText().toString());
            assertFalse(view.getText() instanceof Spanned);
        }
    }
}
