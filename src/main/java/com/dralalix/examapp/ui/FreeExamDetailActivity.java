/*
 * Shows how many questions of each kind a chosen subject has for the exam passed in the intent,
 * then opens the exam hall or the simulated-exam detail screen for that subject. initialize reads
 * the Exam extra and waits for the first layout pass so the classify button's width is known.
 * getExamList then posts the major id and exam type id, and fills examList together with a
 * matching list of names for the ClassifyPopWin. getCount writes the four counts of the entry at
 * an index: first index 0, then whichever item the popup reports. onClick_Confirm copies the
 * chosen entry into the Exam and forwards it.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.model.ExamDetail;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.ClassifyPopWin;

import java.util.ArrayList;
import java.util.List;

public class FreeExamDetailActivity extends MyActivity {
    /**
     * Read from the "Exam" extra, then changed in onClick_Confirm before it is passed on to the
     * next screen.
     */
    private Exam exam;
    private TextView tv_classify,tv_single,tv_muli,tv_judge,tv_case;
    private ClassifyPopWin pop;
    private LoadingDialog loadingDialog;
    /**
     * Stays null until the first successful response. Index i here matches item i in the popup's
     * name list, because both are filled in the same loop.
     */
    private List<ExamDetail> examList;

    /**
     * The dialog is built once and reused. Back can cancel it, but a touch outside it cannot.
     */
    private void showLoadingDialog(String loadTip) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).builder().setCancelabe(true).setCanceledOnTouchOutside(false);
        }
        loadingDialog.setLoadingText(loadTip);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public int layoutResID() {
        return R.layout.activity_free_exam_detail;
    }

    @Override
    public void initialize() {
        // Expects the starting screen to have put an Exam under "Exam". Without it, the next line
        // fails on null.
        exam = (Exam) getIntent().getSerializableExtra("Exam");
        setMyTitle(exam.getTitle());
        tv_classify= getView(R.id.btn_show_classify);
        tv_single = getView(R.id.tv_single_question_count);
        tv_muli = getView(R.id.tv_multi_question_count);
        tv_judge = getView(R.id.tv_judge_question_count);
        tv_case = getView(R.id.tv_case_question_count);

        // A view's width is still 0 before layout, so the request waits for the first layout pass
        // to get a real width for the popup.
        ViewTreeObserver vto = tv_classify.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed straight away, so the request runs once and not on every
                // later layout pass.
                tv_classify.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The int type id becomes a string by concatenation, e.g. 3 becomes "3".
                getExamList(tv_classify.getWidth(),exam.getMajorId(),exam.getExamTypeId()+"");
            }
        });
    }

    /*
    * 获取科目列表
    * */
    private void getExamList(final int width,String majorId,String examTypeId) {
        showLoadingDialog("加载中...");
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("mid",majorId);
        params.addFormDataPart("syid", examTypeId);
        HttpRequest.post(Api.EXAM_TITLE_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The code arrives as a string and is parsed. 401 sends the user to login and
                // closes this screen. A non-numeric code would throw NumberFormatException.
                if (Integer.valueOf(jsonObject.getString(Api.CODE)) == 401) {
                    startJCActivity(LoginActivity.class);
                    finish();
                }else {
                    // The list is replaced even when the result is empty. onClick_Confirm then
                    // sees an empty list and shows the no-questions toast, and pop stays null.
                    examList = new ArrayList<>();
                    List<String> datas = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                    if (jsonArray!=null&&!jsonArray.isEmpty()){
                        for (int i=0;i<jsonArray.size();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            datas.add(jsonObject1.getString("name"));
                            ExamDetail examDetail = new ExamDetail();
                            examDetail.load(jsonObject1);
                            examList.add(examDetail);
                        }
                        // Shows the first subject's counts before the user picks anything.
                        getCount(0);
                        pop = new ClassifyPopWin(FreeExamDetailActivity.this,tv_classify,width,datas);
                        pop.setOnItemClickListener(new ClassifyPopWin.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                getCount(position);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A toast appears only when the device is offline. Other failures show nothing
                // here.
                if (!NetUtils.isConnected(FreeExamDetailActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog that was opened at the start of getExamList.
                dismissLoadingDialog();
            }
        });
    }

    private void getCount(int position){
        // The position must lie within examList. The empty check only covers a response with no
        // subjects.
        if (!examList.isEmpty()){
            ExamDetail examDetail = examList.get(position);
            // Each count is followed by the unit, e.g. 12 is shown as "12道".
            tv_single.setText(examDetail.getSigleCount()+"道");
            tv_muli.setText(examDetail.getMultiCount()+"道");
            tv_judge.setText(examDetail.getJudgeCount()+"道");
            tv_case.setText(examDetail.getCaseCount()+"道");
        }
    }
    /*
    * 选择考试内容
    * */
    public void onClick_Confirm(View view){
        // This guard also keeps pop non-null below, because pop is only created when the list has
        // entries.
        if (examList==null||examList.size()==0){
            ToastUtils.showToast("没有相关试题！");
            return;
        }
        /*
        * 判断考试类型
        * */
        if (exam.getExamTypeId() == Contacts.YEAR_EXAM_ID){
            /*
            * 进入考场
            * */
            Intent intent = new Intent(this,ExaminationHallActivity.class);
            // The popup's current name becomes the title and its index picks the ExamDetail; this
            // relies on both lists sharing one order.
            exam.setTitle(pop.getCurrentItem());
            exam.setExamId(examList.get(pop.getCurrentIndex()).getId());
            intent.putExtra("Exam",exam);
            startActivity(intent);
        }else if (exam.getExamTypeId() == Contacts.SIM_EXAM_ID){
            /*
            * 进入模拟考试详情
            * */
            Intent intent = new Intent(this,SimExamDetailActivity.class);
            ExamDetail detail = examList.get(pop.getCurrentIndex());
            exam.setTitle(pop.getCurrentItem());
            exam.setExamId(detail.getId());
            // Unlike a year exam, a simulated exam also carries the limit, hour, standard and rule
            // of the chosen subject.
            exam.setExam_limit(detail.getExam_limit());
            exam.setHour(detail.getHour());
            exam.setStandard(detail.getStandard());
            exam.setRule(detail.getRule());
            intent.putExtra("Exam",exam);
            startActivity(intent);
        }
    }

}
