/*
 * Base class for titled pages. setContentView is redirected so that every subclass layout is
 * inflated inside a shared shell layout holding the title bar. The methods here drive the bar's
 * back handler, title text and optional right-hand text action.
 */
package com.dralalix.examapp.base;

import android.view.View;
import android.widget.TextView;

import com.dralalix.examapp.R;
import com.framework.jcodecraeer.base.BaseActivity;

/**
 * 带标题栏（返回、标题、右侧文字）的页面，子类布局放在标题栏下方；设置标题后标题栏才显示。
 */
public abstract class MyActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_my);
        // attachToRoot is true, so the subclass layout is added to layout_my_content below the
        // title bar. This has to run after the shell is set, or there is no container to find.
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.layout_my_content), true);
    }

    public void setMyTitle(String title) {
        getView(R.id.layout_my_title).setVisibility(View.VISIBLE);
        ((TextView) getView(R.id.tv_my_title)).setText(title);
    }

    public TextView getMyTitleRightText() {
        return getView(R.id.tv_my_title_right);
    }

    public void setMyTitleRightClick(String text, View.OnClickListener listener) {
        TextView rightText = getMyTitleRightText();
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(listener);
    }

    public void onClick_Quit(View view) {
        finish();
    }
}
