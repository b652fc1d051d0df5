/*
 * Walks the exam-selection screens by their visible labels. Each step opens an activity from the
 * intent the previous screen started, clicks the row or button showing a given label, and reads
 * the Exam carried by the next intent. Lookups and intent checks go through waitFor, because
 * lists, papers and results can fill in after the click that requests them. The tests check which
 * screen each exam type code leads to, the ids the Exam carries, the paper counts on the detail
 * screens, and the verification code required before the hall.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.ui.ExamClassifyActivity;
import com.dralalix.examapp.ui.ExamVerifyActivity;
import com.dralalix.examapp.ui.ExaminationHallActivity;
import com.dralalix.examapp.ui.FreeExamDetailActivity;
import com.dralalix.examapp.ui.ItemPoolActivity;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.MainActivity;
import com.dralalix.examapp.ui.MajorClassifyActivity;
import com.dralalix.examapp.ui.SimExamDetailActivity;
import com.dralalix.examapp.ui.SubjectClassifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamPathTest extends StandInSupport {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits with peek, which leaves the intent queued, and only then consumes it with get and
     * checks its target class.
     */
    static Intent next(final Activity activity, Class<?> expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Consuming the intent means a second call on the same activity waits for the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The Exam extra is read under the key "Exam", the same key examIntent writes.
     */
    static Exam exam(Intent intent) {
        return (Exam) intent.getSerializableExtra("Exam");
    }

    static void waitText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Waits until a view under root shows exactly this text, then clicks it (or the row holding it). */
    static void click(Activity activity, final String text) throws Exception {
        final View root = activity.getWindow().getDecorView();
        // A one-element array lets the Callable hand the match out; when several views match
        // exactly, the last one found wins.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<View> views = new ArrayList<>();
                root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                for (View v : views) {
                    // findViewsWithText matches case-insensitive substrings, so the exact
                    // comparison skips labels that merely contain the text.
                    if (text.equals(((TextView) v).getText().toString())) found[0] = v;
                }
                return found[0] != null;
            }
        });
        View v = found[0];
        // Climbs to the nearest ancestor with a click listener, so a label inside a row clicks the
        // row. If none has one, the topmost view reached is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof ViewGroup) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_my_title)).getText().toString();
    }

    /**
     * Builds an Exam for subject 11 with the given major and type code, so detail screens can be
     * opened without the classify screens.
     */
    private static Intent examIntent(String majorId, int kind) {
        Exam exam = new Exam();
        exam.setTitle("kind " + kind);
        exam.setSubjectName("一级建造师");
        exam.setSubjectId("11");
        exam.setMajorId(majorId);
        exam.setExamTypeId(kind);
        return new Intent().putExtra("Exam", exam);
    }

    @Test
    public void subjectsMajorsAndExamKindsOpenFreeOrVerifiedScreen() throws Exception {
        Activity subjects = open(SubjectClassifyActivity.class,
                new Intent().putExtra("classify_model", new ClassifyModel("1", "1", "0", "建筑工程")));
        click(subjects, "一级建造师");
        Activity majors = open(MajorClassifyActivity.class, next(subjects, MajorClassifyActivity.class));
        assertEquals("一级建造师", title(majors));
        click(majors, "市政公用工程");
        Activity kinds = open(ItemPoolActivity.class, next(majors, ItemPoolActivity.class));
        click(kinds, "模拟考试");
        Exam free = exam(next(kinds, FreeExamDetailActivity.class));
        // From the second major (id 102), the simulated-exam item gives type code 123 on the free
        // detail screen.
        assertEquals(123, free.getExamTypeId());
        assertEquals("102", free.getMajorId());
        assertEquals("11", free.getSubjectId());
        click(kinds, "精准押题");
        assertEquals(125, exam(next(kinds, ExamVerifyActivity.class)).getExamTypeId());
    }

    @Test
    public void examTabTilesLeadThroughClassifyToTheirExamKind() throws Exception {
        // Cleared before MainActivity is built, as in AccountTest.
        AppController.isFirst = false;
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.radio_exam).performClick();
        settle();
        int[] tiles = {R.id.textview_exam_history, R.id.textview_exam_moni, R.id.textview_exam_yuce,
                R.id.textview_exam_jingzhun, R.id.textview_exam_juemi};
        // Type codes for the tiles in the same order. The first two open the free detail screen
        // and the other three the verification screen, which is what i < 2 selects: index 1
        // expects 123 on the free screen, index 2 expects 121 on the verification screen.
        int[] kinds = {128, 123, 121, 125, 129};
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = main.findViewById(tiles[i]);
            tile.performClick();
            Activity classify = open(ExamClassifyActivity.class, next(main, ExamClassifyActivity.class));
            // Each classify screen is titled with the text of the tile that opened it.
            assertEquals(tile.getText().toString(), title(classify));
            click(classify, "建筑工程");
            Activity subjects = open(SubjectClassifyActivity.class, next(classify, SubjectClassifyActivity.class));
            click(subjects, "一级建造师");
            Activity majors = open(MajorClassifyActivity.class, next(subjects, MajorClassifyActivity.class));
            click(majors, "建筑工程");
            // Every tile path goes through the same subject and major, so the major id is always
            // 101.
            Exam exam = exam(next(majors, i < 2 ? FreeExamDetailActivity.class : ExamVerifyActivity.class));
            assertEquals(kinds[i], exam.getExamTypeId());
            assertEquals("101", exam.getMajorId());
        }
    }

    @Test
    public void freeExamDetailShowsPapersAndEntersHallOrSimulatedDetail() throws Exception {
        // While logged out, the free detail screen starts LoginActivity and finishes itself; after
        // login the same intent shows papers.
        Activity loggedOut = open(FreeExamDetailActivity.class, examIntent("101", 128));
        next(loggedOut, LoginActivity.class);
        assertTrue(loggedOut.isFinishing());

        login();
        Activity detail = open(FreeExamDetailActivity.class, examIntent("101", 128));
        // The case-question count reaching its value is the sign that paper data has loaded, so
        // the other counts can be read without waiting.
        waitText((TextView) detail.findViewById(R.id.tv_case_question_count), "1道");
        assertEquals("2道", ((TextView) detail.findViewById(R.id.tv_single_question_count)).getText());
        detail.findViewById(R.id.btn_show_classify).performClick();
        // The paper choices sit in the latest popup, whose content is a ListView. Building row 1
        // through the adapter and clicking it selects the second paper, which updates the button
        // title and the per-type counts.
        ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drop.getAdapter().getView(1, null, drop).performClick();
        assertEquals("2022年建筑工程真题", ((TextView) detail.findViewById(R.id.btn_show_classify)).getText());
        assertEquals("0道", ((TextView) detail.findViewById(R.id.tv_case_question_count)).getText());
        assertEquals("1道", ((TextView) detail.findViewById(R.id.tv_multi_question_count)).getText());
        click(detail, "确定");
        Exam history = exam(next(detail, ExaminationHallActivity.class));
        assertEquals("2", history.getExamId());
        assertEquals("2022年建筑工程真题", history.getTitle());

        // Type 123 opens on a named simulated paper, and confirming leads to SimExamDetailActivity
        // rather than straight to the hall.
        Activity simulated = open(FreeExamDetailActivity.class, examIntent("101", 123));
        waitText((TextView) simulated.findViewById(R.id.btn_show_classify), "建筑工程模拟卷一");
        click(simulated, "确定");
        Activity sim = open(SimExamDetailActivity.class, next(simulated, SimExamDetailActivity.class));
        assertEquals("60分钟", ((TextView) sim.findViewById(R.id.tv_time)).getText());
        assertEquals("60分", ((TextView) sim.findViewById(R.id.tv_level)).getText());
        assertEquals("一级建造师", ((TextView) sim.findViewById(R.id.tv_subject)).getText());
        click(sim, "开始考试");
        assertEquals("3", exam(next(sim, ExaminationHallActivity.class)).getExamId());
    }

    @Test
    public void verifiedExamChecksTheCodeBeforeTheHall() throws Exception {
        login();
        Activity verify = open(ExamVerifyActivity.class, examIntent("101", 121));
        waitText((TextView) verify.findViewById(R.id.btn_show_classify), "建筑工程考前预测卷");
        EditText code = verify.findViewById(R.id.edit_input_verify_code);
        click(verify, "确定");
        // An empty code is reported right after the click, before any request.
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        code.setText("JZ2002");
        click(verify, "确定");
        // A wrong code is rejected only once the check answers, so the toast is waited for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // peek leaves the queue untouched, so null here proves the wrong code started nothing.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());
        code.setText("JZ1001");
        click(verify, "确定");
        Exam exam = exam(next(verify, ExaminationHallActivity.class));
        assertEquals("4", exam.getExamId());
        assertEquals("建筑工程考前预测卷", exam.getTitle());
    }
}
