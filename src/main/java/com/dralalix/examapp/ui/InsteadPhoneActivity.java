/*
 * The second step of changing the phone number. It takes the old number and its code from
 * TestPhoneActivity.OldInfo, asks the server to text a code to the new number, and then submits
 * both pairs. The TimeButton counts down Contacts.VERIFY_TIME only after a successful send. Its
 * onCreate in initialize and onDestroy in onDestroy mark the start and end of its use.
 */
package com.dralalix.examapp.ui;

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
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.TimeButton;

/*
* description：更换手机号
*/
public class InsteadPhoneActivity extends MyActivity {
    private TimeButton timeButton;
    private EditText edit_newTel,edit_verifyCode;
    /**
     * Read from the intent under OldInfo.KEY and used only in onClick_Complete. If the extra is
     * absent, that method fails on null.
     */
    private TestPhoneActivity.OldInfo oldInfo;

    @Override
    public int layoutResID() {
        return R.layout.activity_instead_phone;
    }

    @Override
    public void initialize() {
        setMyTitle("更换手机号");
        oldInfo = (TestPhoneActivity.OldInfo) getIntent().getSerializableExtra(TestPhoneActivity.OldInfo.KEY);
        edit_newTel = getView(R.id.edit_userPhone);
        edit_verifyCode = getView(R.id.edit_verifyCode);
        timeButton = getView(R.id.btn_obtain_verifyCode);
        // onCreate runs before the button is configured, and is paired with timeButton.onDestroy
        // in this screen's onDestroy.
        timeButton.onCreate();
        timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(Contacts.VERIFY_TIME);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    /**
     * The number must be non-empty and pass AppController.isMobile before any request is sent. The
     * "act" value is sent as a fixed string alongside it.
     */
    private void sendVerifyCode() {
        String phone = edit_newTel.getText().toString();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空！");
        }else if (!AppController.isMobile(phone)){
            ToastUtils.showToast("手机号格式错误！");
        }else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("act","to_change_username");
            params.addFormDataPart("phone",phone);
            HttpRequest.post(Api.VERIFY_SEND_UEL, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // Only code 1 starts the countdown, so after a rejected send the button can be
                    // tapped again at once.
                    if (Integer.valueOf(jsonObject.getString(Api.CODE))==1){
                        ToastUtils.showToast("验证码发送成功！");
                        timeButton.startTimer();
                    }else {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Covers request failures, as opposed to a reply with a non-1 code, which is
                    // handled above.
                    ToastUtils.showToast("验证码发送失败！");
                }
            });
        }
    }

    /**
     * Only emptiness is checked here. The new number's format is not checked again as it is in
     * sendVerifyCode.
     */
    public void onClick_Complete(View view){
        String new_phone = edit_newTel.getText().toString();
        String verifyCode = edit_verifyCode.getText().toString();
        if (TextUtils.isEmpty(new_phone)){
            ToastUtils.showToast("请输入新手机号！");
        }else if (TextUtils.isEmpty(verifyCode)){
            ToastUtils.showToast("请输入验证码！");
        } else {
            RequestParams params = new RequestParams(this);
            // The s_ fields carry the old number and code from the previous screen; the d_ fields
            // carry the new pair.
            params.addFormDataPart("s_username",oldInfo.getOldPhone());
            params.addFormDataPart("s_verify",oldInfo.getOldVerifyCode());
            params.addFormDataPart("d_username",new_phone);
            params.addFormDataPart("d_verify",verifyCode);
            HttpRequest.post(Api.CHANGE_PHONE, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The server's message is shown whatever the code, and the screen stays open.
                    ToastUtils.showToast(jsonObject.getString(Api.MSG));
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast(msg);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button's own cleanup runs after the activity's.
        timeButton.onDestroy();
    }
}
