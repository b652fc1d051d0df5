/*
 * Collects feedback text and posts it to the advise endpoint when the title bar's right-hand
 * action is tapped. Each send builds and shows a new loading dialog. The request callbacks dismiss
 * it, and a successful response shows the server's message as a toast.
 */
package com.dralalix.examapp.ui;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.utils.ToastUtils;

public class AdviseActivity extends MyActivity {

    private LoadingDialog loadingDialog;

    @Override
    public int layoutResID() {
        return R.layout.activity_advise;
    }

    @Override
    public void initialize() {
        setMyTitle("意见反馈");
        // The EditText is captured once and read only inside sendAdvise, so the text present at
        // tap time is what gets submitted.
        final EditText editText = getView(R.id.edit_advise);
        setMyTitleRightClick("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAdvise(editText);
            }
        });
    }

    private void sendAdvise(EditText editText) {
        // A new dialog is assigned on every send, and the callbacks dismiss whichever dialog the
        // field holds at that moment; it can be cancelled by back but not by touching outside.
        loadingDialog = new LoadingDialog(this)
                .builder()
                .setLoadingText("正在提交反馈...")
                .setCancelabe(true)
                .setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("content", editText.getText().toString());
        HttpRequest.post(Api.ADVISE_URL, params, new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Dismiss is called here and again in onFinish; the toast shows whatever MSG the
                // server returned.
                loadingDialog.dismiss();
                ToastUtils.showToast(jsonObject.getString(Api.MSG));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}
