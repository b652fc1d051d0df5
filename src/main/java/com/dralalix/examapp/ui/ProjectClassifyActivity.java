/*
 * Fetches the project categories from the server and offers them in a ClassifyPopWin anchored to
 * the classify button. The confirm button then opens SubjectClassifyActivity with the chosen
 * project. The request waits until the button's first layout pass, because the popup is sized to
 * the button's measured width. Two lists are built in the same loop, projects and names, so the
 * popup's selected index points directly into projects.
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
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.ClassifyPopWin;

import java.util.ArrayList;
import java.util.List;

public class ProjectClassifyActivity extends MyActivity {

    private List<ClassifyModel> projects;
    private TextView btn_show_classify;
    /**
     * Stays null when the request fails or returns an empty array. Confirm then does nothing.
     */
    private ClassifyPopWin pop;

    private LoadingDialog loadingDialog;

    /**
     * Reuses one dialog across calls and only changes its text.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this)
                    .builder().setCancelabe(true).setCanceledOnTouchOutside(false);
        }
        loadingDialog.setLoadingText(msg);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_classify;
    }

    @Override
    public void initialize() {
        setMyTitle("分类");
        btn_show_classify = getView(R.id.btn_show_classify);
        // getWidth is zero before layout, so the width is read inside the first global-layout
        // callback.
        btn_show_classify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//监听视图树
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layouts do not start a new request
                // and popup each time.
                btn_show_classify.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setClassify(btn_show_classify.getWidth());
            }
        });
    }

    private void setClassify(final int width) {
        showLoadingDialog("加载中...");
        RequestParams params = new RequestParams();
        HttpRequest.post(Api.PROJECT_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Both lists are rebuilt from scratch. Entry i in names is the name of entry i in
                // projects, which is what makes getCurrentIndex usable as an index into projects.
                projects = new ArrayList<>();
                List<String> names = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                if (!jsonArray.isEmpty()) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ClassifyModel data = new ClassifyModel();
                        data.load(jsonArray.getJSONObject(i));
                        projects.add(data);
                        names.add(data.getName());
                    }
                    pop = new ClassifyPopWin(ProjectClassifyActivity.this, btn_show_classify, width, names);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A toast is shown only when the device is offline. Other failures just close the
                // dialog.
                if (!NetUtils.isConnected(ProjectClassifyActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }


    public void onClick_Confirm(View view) {
        if (pop == null) return;
        // The selected ClassifyModel is passed under ClassifyModel.KEY for the next screen to
        // read.
        startActivity(new Intent(this, SubjectClassifyActivity.class).putExtra(ClassifyModel.KEY, projects.get(pop.getCurrentIndex())));
    }
}
