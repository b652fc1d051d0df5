/*
 * Robolectric tests for the mall tab of the main screen. They cover the book grid's paging,
 * category filtering, search and book detail, and then the detail screen's phone and chat buttons.
 * The helpers share the main and grid fields, so openMall must run before pickCategory,
 * openSearch, goBack or bookTitle. Each sub-screen is built by hand from the intent the main
 * activity started, and its result is handed back through receiveResult, because Robolectric only
 * records started activities and does not run them.
 */
package com.dralalix.examapp;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralalix.examapp.ui.ChatActivity;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.MainActivity;
import com.dralalix.examapp.ui.MallClassifyActivity;
import com.dralalix.examapp.ui.MallDetailActivity;
import com.dralalix.examapp.ui.SearchActivity;
import com.easemob.chat.EMChatManager;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.dralalix.examapp.HomeTest.clickText;
import static com.dralalix.examapp.HomeTest.count;
import static com.dralalix.examapp.HomeTest.dragUp;
import static com.dralalix.examapp.HomeTest.highlighted;
import static com.dralalix.examapp.HomeTest.launch;
import static com.dralalix.examapp.HomeTest.run;
import static com.dralalix.examapp.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends StandInSupport {

    /**
     * Set by openMall, and read by every other helper in this class.
     */
    private MainActivity main;
    private RecyclerView grid;
    /**
     * Holds the intent from the latest openSearch call; goBack returns the search result against
     * it, so each goBack answers the most recent openSearch.
     */
    private Intent searchIntent;

    /**
     * Launches the main screen, switches it to the mall tab and keeps the goods RecyclerView in
     * grid for the assertions that follow.
     */
    private void openMall() throws Exception {
        main = launch();
        ((RadioButton) main.findViewById(R.id.radio_mall)).performClick();
        grid = main.findViewById(R.id.recyclerview_mall_list_goods);
        count(grid);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so the
     * row must already be laid out or this throws a NullPointerException.
     */
    private String bookTitle(int row) {
        return ((TextView) grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_mall_title)).getText().toString();
    }

    /**
     * Opens the classify screen, checks it has four cells with "全部" last, taps the chosen cell and
     * passes the classify result back to main; for example, cell 1 narrows the grid to three books
     * and cell 3 restores the full list.
     */
    private void pickCategory(int cell) throws Exception {
        main.findViewById(R.id.tv_mall_class).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent is only recorded, so the activity is created here from it.
        MallClassifyActivity classify = Robolectric.buildActivity(MallClassifyActivity.class, open).setup().get();
        GridView cells = classify.findViewById(R.id.mall_classify_grid);
        assertEquals(4, count(cells));
        assertEquals("全部", ((TextView) cells.getChildAt(3).findViewById(R.id.item_grid_project_name)).getText().toString());
        cells.getChildAt(cell).performClick();
        // Without this hand-back the main activity never learns the chosen category, and the grid
        // stays unfiltered.
        shadowOf(main).receiveResult(open, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
    }

    /**
     * Opens the search screen, types the query and returns the activity, with the input set as the
     * focused view just as real typing would leave it.
     */
    private SearchActivity openSearch(String typed) throws Exception {
        main.findViewById(R.id.iv_mall_search).performClick();
        searchIntent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        input.setText(typed);
        run();
        shadowOf(search).setCurrentFocus(input);
        return search;
    }

    /**
     * Taps the back text and returns the search activity's result code and intent to main, so the
     * query typed there is applied to the grid.
     */
    private void goBack(SearchActivity search) throws Exception {
        clickText(search, "返回");
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void gridPagesFiltersByCategoryAndSearchAndOpensBooks() throws Exception {
        openMall();
        XSwipeRefreshLayout swipe = main.findViewById(R.id.swipelayout_mall_list_goods);
        // The first page holds six books in three columns, one drag up appends two more, and a
        // second drag up has nothing left to load.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(6, count(grid));
        dragUp(swipe);
        assertEquals(8, count(grid));
        // Earlier toasts are cleared, so the latest toast can only come from the second drag.
        ShadowToast.reset();
        dragUp(swipe);
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());

        // Category cell 1 leaves three books, and the titles of rows 0 and 2 confirm which ones.
        pickCategory(1);
        assertEquals(3, count(grid));
        assertEquals("初级会计实务", bookTitle(0));
        assertEquals("会计实务习题集", bookTitle(2));
        // Cell 3 is "全部" (checked in pickCategory), so the grid returns to a first page of six,
        // and paging again grows it to eight.
        pickCategory(3);
        assertEquals(6, count(grid));
        assertEquals("建筑工程管理与实务", bookTitle(0));
        dragUp(swipe);
        assertEquals(8, count(grid));

        // The query "实务" matches three books, and each result shows the query highlighted.
        SearchActivity search = openSearch("实务");
        assertEquals("请输入图书名称", ((EditText) search.findViewById(R.id.search_input)).getHint().toString());
        ListView results = search.findViewById(R.id.search_list);
        assertEquals(3, count(results));
        assertTrue(highlighted((TextView) results.getChildAt(0), "实务"));
        EditText typed = search.findViewById(R.id.search_input);
        // The results follow the text as it changes: a query with no match empties the list, and
        // retyping brings back the three matches.
        typed.setText("无此书");
        assertEquals(0, count(results));
        typed.setText("实务");
        assertEquals(3, count(results));
        results.getChildAt(0).performClick();
        assertEquals(MallDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Going back applies the query to the grid, which then shows the same three books with the
        // term highlighted in every title.
        goBack(search);
        assertEquals(3, count(grid));
        for (int i = 0; i < 3; i++) {
            assertTrue(highlighted((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_mall_title), "实务"));
        }
        // A query with no match, once carried back, leaves the grid empty.
        goBack(openSearch("无此书"));
        assertEquals(0, count(grid));

        // An empty query followed by a pull-to-refresh restores the unfiltered first page of six,
        // the spinner stops, and the highlight is gone.
        goBack(openSearch(""));
        swipe.autoRefresh();
        assertEquals(6, count(grid));
        assertFalse(swipe.isRefreshing());
        assertFalse(highlighted((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_mall_title), "实务"));

        // Tapping the second row (position 1) opens a detail screen whose WebView loads the show
        // page with id=2 from the test server.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        MallDetailActivity detail = Robolectric.buildActivity(MallDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(server.url() + "index.php?g=app&m=book&a=show&id=2",
                shadowOf((WebView) detail.findViewById(R.id.webView_book_detail)).getLastLoadedUrl());
    }

    /**
     * Checks for an ACTION_CALL intent; getSchemeSpecificPart returns the number after the URI
     * scheme, which must be the expected service line.
     */
    private static void assertCall(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("400-800-1234", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void detailCallsTheServicePhoneAndChatsWhenLoggedIn() throws Exception {
        openMall();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        final MallDetailActivity detail = Robolectric.buildActivity(MallDetailActivity.class, open).setup().get();
        // The first tap has to wait, because the call starts only after the service number has
        // been fetched.
        clickText(detail, "电话咨询");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        assertCall(shadowOf(detail).getNextStartedActivity());
        // The second tap is checked without waiting, so the number from the first fetch must
        // already be at hand.
        clickText(detail, "电话咨询");
        assertCall(shadowOf(detail).getNextStartedActivity());

        // A new detail screen, built while the server property points at another address, must
        // show the toast saying no service number is available; the property is then set back to
        // server.url() so later requests reach the test server.
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:9/");
        MallDetailActivity offline = Robolectric.buildActivity(MallDetailActivity.class, open).setup().get();
        clickText(offline, "电话咨询");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂获取不到客服电话，请稍后再试！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());

        // Logged out, the chat button opens the login screen; after login() the same button opens
        // the chat screen.
        clickText(detail, "在线咨询");
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login();
        clickText(detail, "在线咨询");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("在线客服", title(chat));
        ListView messages = chat.findViewById(R.id.chat_list);
        EditText input = chat.findViewById(R.id.chat_input);
        // Sending with an empty input adds no row; sending text adds one row, clears the input and
        // shows the text as the last row.
        int before = count(messages);
        clickText(chat, "发送");
        assertEquals(before, count(messages));
        input.setText("请问有货吗");
        clickText(chat, "发送");
        assertEquals(before + 1, count(messages));
        assertEquals("", input.getText().toString());
        View last = messages.getChildAt(messages.getChildCount() - 1);
        assertEquals("请问有货吗", ((TextView) last).getText().toString());
        // The stored conversation grows along with the list, so the sent message is also recorded
        // by the chat manager.
        assertEquals(before + 1, EMChatManager.getInstance().getConversation("SERVICE01").getAllMessages().size());
    }
}
