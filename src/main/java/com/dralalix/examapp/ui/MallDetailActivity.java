/*
 * Shows a book's description page and offers two ways to reach customer service: an in-app chat
 * for logged-in users and a phone call. getPhone prefetches the service number when the screen
 * opens and caches it in phone. onClick_CallPhone dials the cached value, or, if it has not
 * arrived yet, requests it again behind a loading dialog and dials on success.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Book;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.MyWebView;

/**
 * 商城-图书详情
 */

public class MallDetailActivity extends MyActivity {

    private MyWebView webView;
    private Book book;
    private String phone;

    @Override
    public int layoutResID() {
        return R.layout.activity_mall_detail;
    }

    @Override
    public void initialize() {
        setMyTitle("图书简介");
        // The book extra is required; its getHtml value is loaded as the page URL.
        book = (Book) getIntent().getSerializableExtra("book");
        webView = getView(R.id.webView_book_detail);
        webView.loadUrl(book.getHtml());
        getPhone();
    }

    public void onClick_Chat(View view) {
        // Logged-out users are sent to LoginActivity instead of the chat, and after logging in
        // they must tap again to open it.
        if (!UserControl.isLoginIn()) {
            startJCActivity(LoginActivity.class);
        } else {
            Intent intent = new Intent(MallDetailActivity.this, ChatActivity.class);
            intent.putExtra("userId", "SERVICE01");
            intent.putExtra("chatTitle", "在线客服");
            startActivity(intent);
        }
    }

    public void onClick_CallPhone(View view) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_CALL dials directly rather than opening the dialer, which on Android needs
            // the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this).builder()
                    .setCancelabe(true)
                    .setCanceledOnTouchOutside(false)
                    .setLoadingText("请稍候...");
            loadingDialog.show();

            HttpRequest.post(Api.GLOBE_SETTING_URL, new RequestParams(MallDetailActivity.this), new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // A code of 1 marks success. The number is stored in phone, so later taps dial
                    // without another request.
                    if (jsonObject.getIntValue(Api.CODE) == 1) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(Api.RESULT);
                        phone = jsonObject1.getString("tel");
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast("暂获取不到客服电话，请稍后再试！");
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast("暂获取不到客服电话，请稍后再试！");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish closes the dialog on both the success and failure paths.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void getPhone() {
        // Same endpoint as the on-demand request, fetched here with GET. On failure or a non-1
        // code, phone stays unset and the call button falls back to requesting it.
        HttpRequest.get(Api.GLOBE_SETTING_URL, new RequestParams(MallDetailActivity.this), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                if (jsonObject.getIntValue(Api.CODE) == 1) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject(Api.RESULT);
                    phone = jsonObject1.getString("tel");
                }
            }
        });
    }
}
