/*
 * Shows one exam question and lets the user answer it once. getInstance packs the question's index
 * and ExaminationPager into the fragment arguments, and onCreate reads them back. onBind finds the
 * views and calls updateView, which fills the type label, the numbered title, the analysis text
 * and the option rows. Pressing the commit button marks the question answered, stores the chosen
 * options on the same ExaminationPager and announces the change with a local broadcast. Case
 * questions, and questions already marked answered, open with the analysis showing and no commit
 * button.
 */
package com.dralalix.examapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.jcodecraeer.base.BaseFragment;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.R;
import com.dralalix.examapp.model.ExaminationPager;
import com.dralalix.examapp.widget.OptionGroup;
import com.dralalix.examapp.widget.OptionItem;

public class ExamContentFragment extends BaseFragment {
    private TextView tv_question_type;
    // 题目
    private TextView tv_question_title;
    // 分析
    private TextView tv_question_analysis;
    private Button btn_commit;
    private RelativeLayout layout_analysis;

    private OptionGroup optionsList;
    private int position;   //当前位置
    private ExaminationPager pagerMode;

    /**
     * Create the fragment through this factory: onCreate reads both values from the arguments and
     * has no fallback when they are absent. Arguments set here are kept by the framework when the
     * fragment is recreated.
     */
    public static ExamContentFragment getInstance(int position, ExaminationPager pagerMode){
        ExamContentFragment contentFragment = new ExamContentFragment();
        Bundle args = new Bundle();
        args.putInt(Contacts.POSITION, position);
        args.putSerializable(Contacts.EXAMINATION_PAGER, pagerMode);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(Contacts.POSITION);
        pagerMode = (ExaminationPager) getArguments().getSerializable(Contacts.EXAMINATION_PAGER);
    }

    public void updateView(){
        if (pagerMode != null) {
            // getType is a string; it is parsed once here and the number is passed on to
            // initOptions.
            int type = Integer.valueOf(pagerMode.getType());
            // Values other than 1 to 4 leave the type label as the layout set it, while the rest
            // of the view is still filled.
            if (type == 1) {
                tv_question_type.setText("单选题");
            } else if (type == 2) {
                tv_question_type.setText("多选题");
            } else if (type == 3) {
                tv_question_type.setText("判断题");
            } else if (type == 4) {
                tv_question_type.setText("案例题");
            }
            // position is zero-based, so the question at position 0 gets a title of "1、" followed
            // by its text.
            tv_question_title.setText((position + 1) + "、" + pagerMode.getQuestions());
            tv_question_analysis.setText(pagerMode.getAnalysis());
            if (type == 4 || pagerMode.getIsAnswer()) {   // 如果当前题目是案例题或是已经回答
                btn_commit.setVisibility(View.GONE);
                layout_analysis.setVisibility(View.VISIBLE);
            } else {
                btn_commit.setVisibility(View.VISIBLE);  // 提交按钮
                layout_analysis.setVisibility(View.GONE);
            }

            initOptions(type);

        }
    }

    /**
     * Options are appended in the order A to G, each only when its text is non-empty, so a
     * question with texts for A, B and C gets three rows. Nothing clears optionsList first, so
     * this expects to run once per view.
     */
    private void initOptions(int type) {
        if (!TextUtils.isEmpty(pagerMode.getA())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("A", pagerMode.getA());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getB())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("B", pagerMode.getB());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getC())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("C", pagerMode.getC());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getD())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("D", pagerMode.getD());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getE())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("E", pagerMode.getE());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getF())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("F", pagerMode.getF());
            optionsList.addView(item);
        }
        if (!TextUtils.isEmpty(pagerMode.getG())) {
            OptionItem item = new OptionItem(getActivity());
            item.init("G", pagerMode.getG());
            optionsList.addView(item);
        }

        // Judgment questions get two extra rows keyed Contacts.YES and Contacts.NO, placed after
        // any lettered rows.
        if (Integer.valueOf(pagerMode.getType()) == 3) {
            OptionItem item = new OptionItem(getActivity());
            item.init(Contacts.YES, "对");
            optionsList.addView(item);
            OptionItem item2 = new OptionItem(getActivity());
            item2.init(Contacts.NO, "错");
            optionsList.addView(item2);
        }
        // Runs after every row is added, so the group gets its full set of items together with the
        // saved and correct answers; update then shows or hides the answered state.
        optionsList.init(type, pagerMode.getMyAnswers(), pagerMode.getAnswers());
        optionsList.update(pagerMode.getIsAnswer());
    }

    @Override
    protected int layoutResID() {
        return R.layout.content_examination_hall;
    }

    @Override
    protected void onBind(View view, @Nullable Bundle savedInstanceState) {
        super.onBind(view, savedInstanceState);
        tv_question_type = getView(R.id.tv_exam_question_type);
        tv_question_title = getView(R.id.tv_exam_question_title);
        tv_question_analysis = getView(R.id.tv_exam_question_analysis);
        btn_commit = getView(R.id.btn_exam_answer_commit);
        layout_analysis = getView(R.id.layout_question_analysis);
        optionsList = getView(R.id.lv_exam_options_list);

        // Sets the same visibility that updateView uses for an answered question, then commit
        // records the answer.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_commit.setVisibility(View.GONE);
                layout_analysis.setVisibility(View.VISIBLE);
                commit();
            }
        });

        // Must follow the getView calls above, since updateView writes into those views.
        updateView();
    }

    private void commit(){  //提交答案
        // This is the same call initOptions makes for a question already marked answered, so the
        // rows now look as they would when the question is reopened.
        optionsList.update(true);

        // pagerMode is the object read from the arguments, so these setters change that instance;
        // the broadcast below hands the updated question on.
        pagerMode.setIsAnswer(true);
        pagerMode.setMyAnswers(optionsList.getMyAnswers());

        // 广播通知当前题目的答题状态
        Intent intent = new Intent(Contacts.ACTION);
        intent.putExtra(Contacts.POSITION, position);
        intent.putExtra(Contacts.EXAMINATION_PAGER, pagerMode);
        // Only receivers registered with LocalBroadcastManager for Contacts.ACTION in this app
        // receive the position and the updated pager.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
