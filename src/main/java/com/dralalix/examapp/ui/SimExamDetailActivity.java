/*
 * Shows one Exam passed in the intent: its subject, time limit, pass mark and rules, with default
 * text for each empty field. The start button opens ExaminationHallActivity with the same Exam.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Exam;

public class SimExamDetailActivity extends MyActivity {

    private Exam     exam;
    private TextView tv_subject;
    private TextView tv_time;
    private TextView tv_level;
    private TextView tv_rule;

    @Override
    public int layoutResID() {
        return R.layout.activity_sim_exam_detail;
    }

    @Override
    public void initialize() {
        // The "Exam" extra is required; its title is read on the next line.
        exam = (Exam) getIntent().getSerializableExtra("Exam");
        setMyTitle(exam.getTitle());
        tv_subject = getView(R.id.tv_subject);
        tv_time = getView(R.id.tv_time);
        tv_level = getView(R.id.tv_level);
        tv_rule = getView(R.id.tv_rule);

        tv_subject.setText(exam.getSubjectName());
        // Empty fields get default text; an empty standard, for example, shows "60分".
        tv_time.setText(TextUtils.isEmpty(exam.getHour()) ? "无限制" : exam.getHour());
        tv_level.setText(TextUtils.isEmpty(exam.getStandard()) ? "60分" : exam.getStandard());
        tv_rule.setText(TextUtils.isEmpty(exam.getRule()) ? "无" : exam.getRule());
    }

    public void onClick_Start(View view) {
        Intent intent = new Intent(this, ExaminationHallActivity.class);
        intent.putExtra("Exam", exam);
        startActivity(intent);
    }
}
