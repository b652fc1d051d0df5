/*
 * Final step of password reset. It takes the phone number and verification code passed in the
 * intent, checks the new password locally and posts all three to Api.FORGET_PASSWORD. When the
 * reply code is 1, it removes the saved password under Contacts.PASSWORD and closes the
 * FindPasswordActivity instance still held in its static field. It then closes itself.
 */
package com.dralalix.examapp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.utils.ToastUtils;

public class RevisePasswordActivity extends MyActivity {

    private EditText edit_newPassword;
    private EditText edit_confirmPassword;

    /**
     * Both come from the intent extras phone and verify and are sent unchanged as username and
     * verify.
     */
    private String phone;
    private String verify;

    @Override
    public int layoutResID() {
        return R.layout.activity_revise_password;
    }

    @Override
    public void initialize() {
        setMyTitle("修改密码");
        this.phone = getIntent().getStringExtra("phone");
        this.verify = getIntent().getStringExtra("verify");
        edit_newPassword = getView(R.id.edit_newPassword);
        edit_confirmPassword = getView(R.id.edit_confirmPassword);
    }

    public void onClick_ResetPassword(View view) {
        String password = edit_newPassword.getText().toString();
        String confirmPassword = edit_confirmPassword.getText().toString();
        // The checks run in order and only the first failure is shown. Example: abc typed in both
        // fields passes the empty and match checks and then fails the six-character minimum.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入新密码！");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast("请确认密码！");
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showToast("两次输入的密码不一致！");
        } else if (password.length() < 6) {
            ToastUtils.showToast("密码不能小于6位数！");
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("username", phone);
            params.addFormDataPart("verify", verify);
            params.addFormDataPart("password", password);
            HttpRequest.post(Api.FORGET_PASSWORD, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The server's message is always shown first. On a non-1 code a generic
                    // failure toast follows it.
                    ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    if (jsonObject.getIntValue(Api.CODE) == 1) {
                        // The stored password no longer matches, so it is removed from
                        // preferences.
                        SPUtils.remove(AppController.getAppContext(), Contacts.PASSWORD);
                        if (FindPasswordActivity.activity != null) {
                            FindPasswordActivity.activity.finish();
                            FindPasswordActivity.activity = null;
                        }
                        finish();
                    } else
                        ToastUtils.showToast("密码重置失败，请重试！");

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast("密码重置失败，请重试！");
                }
            });
        }
    }
}
