/*
 * Robolectric tests for the message list screen. They check the redirect to login when logged out,
 * that tapping an unread message marks it read and opens its page with the user token, and that
 * delete mode selects items and deletes them on the server. The static helpers find rows by child
 * position in the RecyclerView and read each row's dot, title and checkbox. Each test reopens the
 * screen with open to confirm the change came from the server and not only from local state.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.MessageActivity;
import com.dralalix.examapp.ui.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends StandInSupport {

    /**
     * Builds a new MessageActivity and waits until its RecyclerView has at least one child,
     * because the rows appear only after the list loads; each call returns a separate activity.
     */
    private static MessageActivity open() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView_message);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView_message);
    }

    /**
     * getChildAt indexes the laid-out children, not adapter positions, so i counts only rows
     * currently on screen.
     */
    private static View row(Activity activity, int i) {
        return list(activity).getChildAt(i);
    }

    /**
     * A row counts as unread while its dot view is VISIBLE.
     */
    private static boolean unread(View row) {
        return row.findViewById(R.id.item_message_dot).getVisibility() == View.VISIBLE;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.item_message_title)).getText().toString();
    }

    @Test
    public void loggedOutOpensLogin() throws Exception {
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in the queue, so the condition can be
                // checked repeatedly without consuming the intent.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
            }
        });
    }

    @Test
    public void tapMarksReadAndOpensPageWithToken() throws Exception {
        login();
        MessageActivity activity = open();
        // Scans to the first row whose dot is showing; the test needs at least one unread message
        // among the laid-out rows.
        int i = 0;
        while (!unread(row(activity, i))) {
            i++;
        }
        View row = row(activity, i);
        String title = title(row);
        row.performClick();
        // Runs the work posted to the main looper so the row is rebound before its dot is checked
        // again.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(unread(row(activity, i)));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        shadowOf(detail.getMainLooper()).idle();
        String url = shadowOf((WebView) detail.findViewById(R.id.webView_message_detail)).getLastLoadedUrl();
        // The detail URL is the "message" extra with "&token=" and the logged-in user's token
        // appended.
        assertEquals(next.getStringExtra("message") + "&token=" + UserControl.user.getToken(), url);

        // Fetching that URL from the server must return a page that contains the tapped title.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains(title));
        }
        // A freshly loaded list must show the tapped title as read, which shows the read mark was
        // stored on the server.
        MessageActivity again = open();
        for (int j = 0; j < list(again).getChildCount(); j++) {
            if (title(row(again, j)).equals(title)) {
                assertFalse(unread(row(again, j)));
            }
        }
    }

    @Test
    public void deleteModeSelectsAndDeletesOnTheServer() throws Exception {
        login();
        MessageActivity activity = open();
        TextView edit = activity.getMyTitleRightText();
        TextView selectAll = activity.findViewById(R.id.message_selectAll);
        View delete = activity.findViewById(R.id.message_delete);
        // The total comes from the adapter, but rows are read through getChildAt, so the loops
        // below assume every item is laid out.
        int count = list(activity).getAdapter().getItemCount();

        // Tapping the title's right text enters delete mode: the label changes to "取消" and the
        // bottom toolbar appears.
        edit.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bottom_toolbar).getVisibility());
        // Deleting with nothing selected only shows a toast.
        delete.performClick();
        assertEquals("您未选中任何项！", ShadowToast.getTextOfLatestToast());

        selectAll.performClick();
        shadowOf(activity.getMainLooper()).idle();
        for (int j = 0; j < count; j++) {
            assertTrue(((CheckBox) row(activity, j).findViewById(R.id.item_message_selection)).isChecked());
        }
        // A second select-all press clears every checkbox, shown here on the last row.
        selectAll.performClick();
        shadowOf(activity.getMainLooper()).idle();
        CheckBox last = row(activity, count - 1).findViewById(R.id.item_message_selection);
        assertFalse(last.isChecked());
        String gone = title(row(activity, count - 1));
        // Only the last row is checked, so exactly one item is deleted; completion is detected by
        // the success toast, because the delete is done on the server.
        last.performClick();
        delete.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a successful delete the label goes back to "删除" and the adapter holds one item
        // fewer.
        assertEquals("删除", edit.getText().toString());
        assertEquals(count - 1, list(activity).getAdapter().getItemCount());

        // A reloaded list also has count - 1 items, and none of them has the deleted title.
        MessageActivity again = open();
        assertEquals(count - 1, list(again).getAdapter().getItemCount());
        for (int j = 0; j < count - 1; j++) {
            assertFalse(gone.equals(title(row(again, j))));
        }
    }
}
