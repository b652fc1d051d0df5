/*
 * Robolectric tests for the exam hall and the user's exam list, plus a direct test of the option
 * widget. The private helpers build and drive these screens: hall opens a paper and waits until
 * its pager has every page and the first page's view exists, page finds a page's fragment view,
 * tap presses an option, and marks reads back option colours as a short string. Waiting, login,
 * settling and the server setting come from StandInSupport, and several tests change login state
 * or the server property part way through.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.ExaminationHallActivity;
import com.dralalix.examapp.ui.MyItemPoolActivity;
import com.dralalix.examapp.widget.OptionGroup;
import com.dralalix.examapp.widget.OptionItem;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.dralalix.examapp.ExamPathTest.click;
import static com.dralalix.examapp.ExamPathTest.exam;
import static com.dralalix.examapp.ExamPathTest.next;
import static com.dralalix.examapp.ExamPathTest.open;
import static com.dralalix.examapp.ExamPathTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExaminationHallTest extends StandInSupport {

    /**
     * Returns only when the pager reports exactly pages items and page 0 has a view, so callers
     * can read page 0 at once. A paper whose question count differs from pages makes the wait
     * fail.
     */
    private static ExaminationHallActivity hall(String paper, final int pages) throws Exception {
        Exam exam = new Exam();
        exam.setExamId(paper);
        final ExaminationHallActivity hall = open(ExaminationHallActivity.class, new Intent().putExtra("Exam", exam));
        final ViewPager pager = hall.findViewById(R.id.view_examination_paper);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == pages && page(hall, 0) != null;
            }
        });
        return hall;
    }

    /**
     * Looks the fragment up by the "android:switcher:<pager id>:<index>" tag that
     * FragmentPagerAdapter gives its fragments. Returns null until that page has been created,
     * which is why callers poll it.
     */
    private static View page(ExaminationHallActivity hall, int index) {
        Fragment f = hall.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_examination_paper + ":" + index);
        return f == null ? null : f.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Each option row's first child is the clickable key, so the click goes there and not to the
     * row itself.
     */
    private static void tap(OptionGroup group, int option) {
        ((ViewGroup) group.getChildAt(option)).getChildAt(0).performClick();
    }

    /** The fill colour of each option key: normal, chosen or right. */
    private static String marks(OptionGroup group) {
        // One letter per option in child order. The right-answer colour is tested before the
        // chosen colour, so a key with neither colour gives "-".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            GradientDrawable key = (GradientDrawable) group.getChildAt(i).findViewById(R.id.item_options_key).getBackground();
            int colour = key.getColor().getDefaultColor();
            out.append(colour == RuntimeEnvironment.getApplication().getColor(R.color.exam_key_checked) ? "R"
                    : colour == RuntimeEnvironment.getApplication().getColor(R.color.exam_key_selected) ? "C" : "-");
        }
        return out.toString();
    }

    /**
     * Options are added before init, so init sees every key when it restores mine and records
     * answers. type 1 is single choice, 2 is multiple choice and 3 is the two-key judgement form
     * used below.
     */
    private static OptionGroup group(int type, String mine, String answers, String... keys) {
        OptionGroup group = new OptionGroup(RuntimeEnvironment.getApplication(), null);
        for (String key : keys) {
            OptionItem item = new OptionItem(RuntimeEnvironment.getApplication());
            item.init(key, "option " + key);
            group.addView(item);
        }
        group.init(type, mine, answers);
        return group;
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text also satisfies it
     * unless ShadowToast was reset first.
     */
    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void optionGroupSingleAndMultipleChoiceAndRightAnswerMarks() {
        // Single choice: tapping C after A replaces A. After update(true), B is the right answer
        // and shows "R", while C keeps its chosen colour.
        OptionGroup single = group(1, null, "B", "A", "B", "C");
        tap(single, 0);
        tap(single, 2);
        assertEquals("C", single.getMyAnswers());
        assertEquals("--C", marks(single));
        single.update(true);
        assertEquals("-RC", marks(single));
        assertFalse(((ViewGroup) single.getChildAt(0)).getChildAt(0).isClickable());

        // Tapping B twice toggles it off, and the answer keeps tap order, so D then A gives "D,A".
        // After update, chosen A and D stay "C" even though they are right. Only C, right but not
        // chosen, turns "R", which gives "C-RC".
        OptionGroup multiple = group(2, null, "A,C,D", "A", "B", "C", "D");
        tap(multiple, 3);
        tap(multiple, 1);
        tap(multiple, 0);
        tap(multiple, 1);
        assertEquals("D,A", multiple.getMyAnswers());
        multiple.update(true);
        assertEquals("C-RC", marks(multiple));

        // A saved answer passed to init is marked chosen before any tap, and update adds the right
        // key beside it.
        OptionGroup judged = group(3, "A", "B", "√", "×");
        assertEquals("C-", marks(judged));
        judged.update(true);
        assertEquals("CR", marks(judged));

        OptionGroup restored = group(2, "A,C", "A,C", "A", "B", "C");
        assertEquals("A,C", restored.getMyAnswers());
        // Tapping a restored choice in multiple mode removes it, leaving "C". The single-choice
        // call shows that a saved answer is returned as given, even when it is wrong.
        tap(restored, 0);
        assertEquals("C", restored.getMyAnswers());
        assertEquals("B", group(1, "B", "A", "A", "B").getMyAnswers());
    }

    @Test
    public void freshPaperAnsweredSubmittedOnBackAndReopenedWithItsAnswers() throws Exception {
        // Paper "1" is expected to have 7 questions; the last one, at index 6, is a case question.
        login();
        ExaminationHallActivity hall = hall("1", 7);
        View first = page(hall, 0);
        assertEquals("单选题", text(first, R.id.tv_exam_question_type));
        assertEquals("1、混凝土强度等级按什么确定？", text(first, R.id.tv_exam_question_title));
        assertEquals(View.GONE, first.findViewById(R.id.layout_question_analysis).getVisibility());
        // On the first page, the previous-question button only raises a toast.
        click(hall, "上一题");
        assertEquals("已经是第一题了！", ShadowToast.getTextOfLatestToast());
        OptionGroup options = first.findViewById(R.id.lv_exam_options_list);
        // Committing option A, where B is right, shows the analysis and leaves "CR--".
        tap(options, 0);
        first.findViewById(R.id.btn_exam_answer_commit).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_question_analysis).getVisibility());
        assertEquals("按立方体抗压强度标准值确定。", text(first, R.id.tv_exam_question_analysis));
        assertEquals("CR--", marks(options));

        ViewPager pager = hall.findViewById(R.id.view_examination_paper);
        // Six next clicks move from index 0 to index 6. A seventh only raises the last-question
        // toast.
        for (int i = 1; i < 7; i++) {
            click(hall, "下一题");
        }
        assertEquals(6, pager.getCurrentItem());
        waitText((TextView) page(hall, 6).findViewById(R.id.tv_exam_question_type), "案例题");
        assertEquals(View.GONE, page(hall, 6).findViewById(R.id.btn_exam_answer_commit).getVisibility());
        click(hall, "下一题");
        assertEquals("已经是最后一题了！", ShadowToast.getTextOfLatestToast());
        // Pressing back submits the answers; the activity finishes once the success toast has
        // appeared.
        hall.onBackPressed();
        waitToast("提交成功！");
        assertTrue(hall.isFinishing());

        // The reset makes the later assertNull prove that reopening and closing the paper raised
        // no toast at all.
        ShadowToast.reset();
        ExaminationHallActivity again = hall("1", 7);
        View saved = page(again, 0);
        // Page 0 comes back already answered, with the analysis shown and no commit button. Page 1
        // was never answered, so it keeps its button.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.layout_question_analysis).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.btn_exam_answer_commit).getVisibility());
        assertEquals("CR--", marks((OptionGroup) saved.findViewById(R.id.lv_exam_options_list)));
        assertEquals(View.VISIBLE, page(again, 1).findViewById(R.id.btn_exam_answer_commit).getVisibility());
        // After the "update" broadcast, back closes the hall at once and raises no toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("update"));
        settle();
        again.onBackPressed();
        settle();
        assertTrue(again.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextWithoutQuestionsStaysAndAFailedLoadClosesTheDialog() throws Exception {
        // The helper hall is not used because paper "999" has no pages to wait for.
        Exam exam = new Exam();
        exam.setExamId("999");
        ExaminationHallActivity hall = open(ExaminationHallActivity.class, new Intent().putExtra("Exam", exam));
        // With no questions loaded, next does not move and raises the last-question toast.
        click(hall, "下一题");
        assertEquals("已经是最后一题了！", ShadowToast.getTextOfLatestToast());
        // With the server property pointed where the request cannot succeed, the test passes only
        // once the latest dialog is no longer showing.
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:9/");
        open(ExaminationHallActivity.class, new Intent().putExtra("Exam", exam));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void refusedSubmitOffersRetry() throws Exception {
        // The committed answer is stored locally while logged in. Logging out before back makes
        // the submit be refused.
        login();
        ExaminationHallActivity hall = hall("2", 3);
        tap((OptionGroup) page(hall, 0).findViewById(R.id.lv_exam_options_list), 1);
        page(hall, 0).findViewById(R.id.btn_exam_answer_commit).performClick();
        settle();
        UserControl.logout();
        hall.onBackPressed();
        // The retry dialog is recognised by its alert_title view. This tells it apart from any
        // other dialog that is also the latest one shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.alert_title) != null;
            }
        });
        // A refused submit keeps the hall open.
        assertFalse(hall.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提交失败", ((TextView) dialog.findViewById(R.id.alert_title)).getText());
        // Logging in again before pressing the positive button lets the retry go through, and the
        // hall then finishes.
        login();
        dialog.findViewById(R.id.alert_btn_pos).performClick();
        waitToast("提交成功！");
        assertTrue(hall.isFinishing());
    }

    @Test
    public void myExamsListsStatesPagesAndReopensAnUnfinishedPaper() throws Exception {
        login();
        // Papers "7" and "8" get one saved question each. isAnswer true marks paper 7 as completed
        // and false marks paper 8 as unfinished, as asserted below.
        save("7", "[{\"type\":\"1\",\"questions\":\"会计的基本职能是？\",\"answers\":\"A\",\"isAnswer\":true}]");
        save("8", "[{\"type\":\"1\",\"questions\":\"会计的基本职能是？\",\"answers\":\"A\",\"isAnswer\":false}]");
        Activity mine = open(MyItemPoolActivity.class, new Intent());
        final RecyclerView list = mine.findViewById(R.id.list_exam_history);
        // The first page of the list holds 6 papers. Scrolling to the last row loads the next
        // page, making 8.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 6;
            }
        });
        assertEquals("未开始", state(list, "建筑工程模拟卷一"));
        list.smoothScrollToPosition(5);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
        // state only scans attached rows, so the last rows must be scrolled in and laid out before
        // they are read.
        list.scrollToPosition(7);
        settle();
        assertEquals("已完成", state(list, "2023年会计实务真题"));
        assertEquals("待完成", state(list, "会计实务模拟卷"));
        // A completed paper starts no activity, while an unfinished one reopens the hall for that
        // same exam id.
        click(mine, "2023年会计实务真题");
        assertNull(shadowOf(mine).peekNextStartedActivity());
        click(mine, "会计实务模拟卷");
        Intent reopen = next(mine, ExaminationHallActivity.class);
        assertEquals("8", exam(reopen).getExamId());
        // The reopened hall shows the single saved question.
        ExaminationHallActivity hall = open(ExaminationHallActivity.class, reopen);
        final ViewPager pager = hall.findViewById(R.id.view_examination_paper);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
            }
        });

        ((XSwipeRefreshLayout) mine.findViewById(R.id.swipelayout_exam_history)).autoRefresh();
        // A refresh drops the list back to the first 6 papers. Scrolling to the end loads the
        // second page again, so paging restarts after a refresh.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 6;
            }
        });
        list.scrollToPosition(0);
        settle();
        list.smoothScrollToPosition(5);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
    }

    /**
     * Matches by title among laid-out children only; returns null when the row is off screen or
     * not yet bound.
     */
    private static String state(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.item_exam_title))) {
                return text(list.getChildAt(i), R.id.item_exam_state);
            }
        }
        return null;
    }

    private static void save(String paper, String info) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waiting condition
        // can read, since both may only capture effectively final locals.
        final boolean[] done = new boolean[1];
        RequestParams params = new RequestParams();
        params.addFormDataPart("cid", paper);
        params.addFormDataPart("eid", paper);
        params.addFormDataPart("info", info);
        // The same id goes in both cid and eid. The wait ends only on a reply whose code is 1, so
        // a failed save makes the wait fail instead of letting the test go on.
        HttpRequest.post("http://203.0.113.1/index.php?g=app&m=writeread&a=writeread", params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject object) {
                done[0] = object.getIntValue("code") == 1;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
