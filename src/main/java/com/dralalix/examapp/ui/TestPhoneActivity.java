/*
 * Confirms the signed-in user's current phone number by SMS code before opening the screen that
 * sets a new one. initialize fills the phone field from UserControl.user and sets up the countdown
 * button. A tap on that button runs sendVerifyCode, which checks the number and posts it to
 * Api.VERIFY_SEND_UEL. onClick_TestPhone posts the number and the typed code to
 * Api.CHECK_VERIFY_CODE_URL and, when the server answers code 1, starts InsteadPhoneActivity with
 * both values in an OldInfo. The TimeButton is shared by these steps, and its onCreate and
 * onDestroy calls bracket the activity's life.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.TimeButton;

import java.io.Serializable;

public class TestPhoneActivity extends MyActivity {
    private EditText edit_oldTel;
    private EditText edit_verifyCode;
    private TimeButton timeButton;
    @Override
    public int layoutResID() {
        return R.layout.activity_test_phone;
    }

    @Override
    public void initialize() {
        setMyTitle("验证原手机号");

        edit_oldTel = getView(R.id.edit_userPhone);
        edit_verifyCode = getView(R.id.edit_verifyCode);
        timeButton = getView(R.id.btn_obtain_verifyCode);
        // Paired with the timeButton.onDestroy call in onDestroy.
        timeButton.onCreate();

        // The field only starts with the stored number; both requests read the field again when
        // they run, so whatever it holds at that moment is what gets sent.
        edit_oldTel.setText(UserControl.user.getUserPhone());
        timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(Contacts.VERIFY_TIME);

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    private void sendVerifyCode(){
        String phone = edit_oldTel.getText().toString();
        // An empty field is caught first, so AppController.isMobile is only asked about non-empty
        // text.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空！");
        } else if (!AppController.isMobile(phone)) {
            ToastUtils.showToast("手机号格式错误！");
        } else {
            RequestParams requestParams = new RequestParams(this);
            requestParams.addFormDataPart("act", "change_username");
            requestParams.addFormDataPart("phone", phone);
            HttpRequest.post(Api.VERIFY_SEND_UEL, requestParams, new JsonHttpRequestCallback(){
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The server code arrives as a string, and a non-numeric value makes
                    // Integer.valueOf throw here; only 1 counts as sent.
                    int code = Integer.valueOf(jsonObject.getString(Api.CODE));
                    if (code == 1) {
                        ToastUtils.showToast("验证码发送成功！");
                        // The countdown starts only after the server accepts the request, so a
                        // rejected or failed send leaves the button ready for another tap.
                        timeButton.startTimer();
                    } else {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast("验证码发送失败！");
                }
            });
        }
    }

    /**
     * Public with a single View parameter, and not attached to any listener in this class. Only an
     * empty code is rejected locally; the phone number is sent without the checks that
     * sendVerifyCode applies.
     */
    public void onClick_TestPhone(View view){
        if (TextUtils.isEmpty(edit_verifyCode.getText().toString())) {
            ToastUtils.showToast("验证码不能为空！");
        } else {
            // Read once and made final so the callback below forwards exactly the values that were
            // posted, even if the fields are edited while the request is in flight.
            final String oldTel = edit_oldTel.getText().toString();
            final String verifyCode = edit_verifyCode.getText().toString();

            RequestParams requestParams = new RequestParams(this);
            requestParams.addFormDataPart("username", oldTel);
            requestParams.addFormDataPart("verify", verifyCode);
            HttpRequest.post(Api.CHECK_VERIFY_CODE_URL, requestParams, new JsonHttpRequestCallback(){
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The server message is shown whatever the code is, and the next screen opens
                    // only when the code is 1.
                    ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    int code = Integer.valueOf(jsonObject.getString(Api.CODE));
                    if (code == 1) {
                        Intent intent = new Intent(TestPhoneActivity.this, InsteadPhoneActivity.class);
                        OldInfo info = new OldInfo(oldTel, verifyCode);
                        intent.putExtra(OldInfo.KEY, info);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast("验证码已失效，请重新获取！");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeButton.onDestroy();
    }

    /**
     * Carries the checked number and code to InsteadPhoneActivity. It is Serializable so it fits
     * in an Intent extra, and the receiver must look it up under KEY.
     */
    public static class OldInfo implements Serializable{
        public static final String KEY = "OldInfo";
        String oldPhone;
        String oldVerifyCode;

        public OldInfo(String oldPhone, String oldVerifyCode) {
            this.oldPhone = oldPhone;
            this.oldVerifyCode = oldVerifyCode;
        }

        public String getOldPhone() {
            return oldPhone;
        }

        public String getOldVerifyCode() {
            return oldVerifyCode;
        }
    }
}
