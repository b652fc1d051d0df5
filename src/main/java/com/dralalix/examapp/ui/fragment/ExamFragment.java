/*
 * Shows the exam home screen with five coloured tiles, each opening ExamClassifyActivity for one
 * kind of exam. onBind sizes the top and bottom rows from the screen width, then finds the tiles
 * and tints their backgrounds from colors. Tap handling is attached later, in onFirstUserVisible.
 * Every tile shares clickListener, which picks the exam by view id.
 */
package com.dralalix.examapp.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.jcodecraeer.base.BaseFragment;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.R;
import com.dralalix.examapp.model.ExtraExam;
import com.dralalix.examapp.ui.ExamClassifyActivity;

public class ExamFragment extends BaseFragment {
    private TextView tv_exam_history;
    private TextView tv_exam_moni;
    private TextView tv_exam_yuce;
    private TextView tv_exam_jingzhun;
    private TextView tv_exam_juemi;
    private View layout_top;
    private View layout_bottom;

    /**
     * Tile colours by index, as applied in initView: 0 history, 1 moni, 2 yuce, 3 jingzhun, 4
     * juemi.
     */
    private final String colors[] = {"#57c2fd", "#72eea9", "#f3a0a3", "#71d9e8", "#f4bf7b"};

    /**
     * Each case builds an ExtraExam from the tile's displayed text, a Contacts item flag and a
     * Contacts exam id, and passes it under the key "ExtraExam". History and moni use FREEITEM,
     * while the other three use VERIFYITEM. Clicks from any other view id are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExtraExam extraExam;
            Intent intent;
            switch (v.getId()){
                case R.id.textview_exam_history:
                    extraExam = new ExtraExam(tv_exam_history.getText().toString(), Contacts.FREEITEM, Contacts.YEAR_EXAM_ID);
                    intent = new Intent(getActivity(), ExamClassifyActivity.class)
                            .putExtra("ExtraExam", extraExam);
                    startActivity(intent);
                    break;
                case R.id.textview_exam_moni:
                    extraExam = new ExtraExam(tv_exam_moni.getText().toString(), Contacts.FREEITEM, Contacts.SIM_EXAM_ID);
                    intent = new Intent(getActivity(), ExamClassifyActivity.class)
                            .putExtra("ExtraExam", extraExam);
                    startActivity(intent);
                    break;
                case R.id.textview_exam_yuce:
                    extraExam = new ExtraExam(tv_exam_yuce.getText().toString(), Contacts.VERIFYITEM, Contacts.YUCE_EXAM_ID);
                    intent = new Intent(getActivity(), ExamClassifyActivity.class)
                            .putExtra("ExtraExam", extraExam);
                    startActivity(intent);
                    break;
                case R.id.textview_exam_jingzhun:
                    extraExam = new ExtraExam(tv_exam_jingzhun.getText().toString(), Contacts.VERIFYITEM, Contacts.JZHUN_EXAM_ID);
                    intent = new Intent(getActivity(), ExamClassifyActivity.class)
                            .putExtra("ExtraExam", extraExam);
                    startActivity(intent);
                    break;
                case R.id.textview_exam_juemi:
                    extraExam = new ExtraExam(tv_exam_juemi.getText().toString(), Contacts.VERIFYITEM, Contacts.JMI_EXAM_ID);
                    intent = new Intent(getActivity(), ExamClassifyActivity.class)
                            .putExtra("ExtraExam", extraExam);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected int layoutResID() {
        return R.layout.fragment_exam;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Listeners are set here rather than in onBind, so taps do nothing until this hook has
        // run; the views themselves were already found in onBind.
        tv_exam_history.setOnClickListener(clickListener);
        tv_exam_moni.setOnClickListener(clickListener);
        tv_exam_yuce.setOnClickListener(clickListener);
        tv_exam_jingzhun.setOnClickListener(clickListener);
        tv_exam_juemi.setOnClickListener(clickListener);
    }

    private void initView(){
        tv_exam_history = getView(R.id.textview_exam_history);
        tv_exam_moni = getView(R.id.textview_exam_moni);
        tv_exam_yuce = getView(R.id.textview_exam_yuce);
        tv_exam_jingzhun = getView(R.id.textview_exam_jingzhun);
        tv_exam_juemi = getView(R.id.textview_exam_juemi);

        // Each background must be a GradientDrawable or the cast throws; setColor replaces the
        // fill colour defined in the drawable resource.
        GradientDrawable drawable1 = (GradientDrawable) tv_exam_history.getBackground();
        drawable1.setColor(Color.parseColor(colors[0]));
        GradientDrawable drawable2 = (GradientDrawable) tv_exam_moni.getBackground();
        drawable2.setColor(Color.parseColor(colors[1]));
        GradientDrawable drawable3 = (GradientDrawable) tv_exam_yuce.getBackground();
        drawable3.setColor(Color.parseColor(colors[2]));
        GradientDrawable drawable4 = (GradientDrawable) tv_exam_jingzhun.getBackground();
        drawable4.setColor(Color.parseColor(colors[3]));
        GradientDrawable drawable5 = (GradientDrawable) tv_exam_juemi.getBackground();
        drawable5.setColor(Color.parseColor(colors[4]));
    }

    @Override
    protected void onBind(View view, Bundle savedInstanceState) {
        super.onBind(view, savedInstanceState);
        // Row heights are set before the tiles are looked up and coloured; the two steps touch
        // different views.
        initLayoutParams();
        initView();
    }

    // 上下两栏的高度设为屏幕宽度的三分之一
    private void initLayoutParams() {
        layout_top = getView(R.id.layout_exam_top);
        layout_bottom = getView(R.id.layout_exam_bottom);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Integer division: a 1080-pixel-wide screen gives 360-pixel rows, and a 1081-pixel one
        // still gives 360.
        int height = screenWidth/3;

        // The cast requires both rows to sit inside a LinearLayout, and setLayoutParams is called
        // so that the changed height takes effect.
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) layout_top.getLayoutParams();
        p1.height = height;
        layout_top.setLayoutParams(p1);

        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) layout_bottom.getLayoutParams();
        p2.height = height;
        layout_bottom.setLayoutParams(p2);
    }


}
