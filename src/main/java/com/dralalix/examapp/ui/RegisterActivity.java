/*
 * Registration screen that acts as the RegisterView for a RegisterPresenter. The presenter reads
 * the phone, password, SMS code and agreement checkbox through the getters. It reports back
 * through showToast, the loading-dialog methods and registerOver. The verification-code request is
 * sent from the activity itself, which starts the TimeButton countdown when the server confirms.
 * Two text views carry clickable spans, one opening the agreement page and one opening the login
 * screen.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.presenter.RegisterPresenter;
import com.dralalix.examapp.ui.view.RegisterView;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.TimeButton;

public class RegisterActivity extends MyActivity implements RegisterView {

    private EditText user_name;//用户手机号码
    private EditText user_password;//用户密码
    private EditText verify_code;//验证码数字
    private View view_divider;
    private TimeButton btn_get_verifycode;
    private CheckBox toggle_agreement;
    private TextView textView_agreement;
    private TextView textView_to_login;

    /**
     * The presenter is given this view in initialize, before any register click can reach it.
     */
    private RegisterPresenter presenter = new RegisterPresenter();
    private LoadingDialog loadingDialog;

    @Override
    public int layoutResID() {
        return R.layout.activity_register;
    }

    @Override
    public void initialize() {
        setMyTitle("注册");
        presenter.setView(this);
        view_divider = getView(R.id.view_divider);
        user_name = getView(R.id.edit_user_name);
        user_password = getView(R.id.edit_user_password);
        verify_code = getView(R.id.edit_user_verify_code);
        btn_get_verifycode = getView(R.id.btn_obtain_user_verifyCode);
        toggle_agreement = getView(R.id.checkbox_user_agreement);
        textView_agreement = getView(R.id.textView_user_agreement);
        textView_to_login = getView(R.id.textView_to_login);
        // The agreement box starts checked; getIsAgree reports its current state.
        toggle_agreement.setChecked(true);
        // Paired with onDestroy, which calls the button's onDestroy before the activity goes away.
        btn_get_verifycode.onCreate();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_divider.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The divider is sized from the screen width, for example 1080 px wide gives 270 px high.
        params.height = screenWidth / 4;
        view_divider.setLayoutParams(params);
        // The countdown length comes from Contacts.VERIFY_TIME.
        btn_get_verifycode.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(Contacts.VERIFY_TIME);

        // Only characters 7 to 10 of the agreement string are clickable (the end index 11 is
        // exclusive). Clicking them opens DetailActivity with an Html5 holding Api.USER_AGREEMENT.
        setClickableSpan(textView_agreement, getResources().getString(R.string.user_agreement)
                , getResources().getColor(R.color.colorPrimary), 7, 11, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Html5 html5 = new Html5("注册协议", Api.USER_AGREEMENT);
                        startActivity(new Intent(RegisterActivity.this, DetailActivity.class).putExtra("Html5", html5));
                    }
                });
        // Characters 5 to 9 of the account prompt are colored red and open LoginActivity.
        setClickableSpan(textView_to_login, getResources().getString(R.string.user_own_account), Color.RED, 5, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startJCActivity(LoginActivity.class);
            }
        });
    }

    public void onClick_getVerifyCode(View view) {
        String phone = user_name.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空！");
        } else if (!AppController.isMobile(phone)) {
            ToastUtils.showToast("手机号格式错误！");
        } else {
            // The phone must be non-empty and pass AppController.isMobile before this request is
            // built. act=regist is sent along with the number.
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("act", "regist");
            params.addFormDataPart("phone", phone);
            HttpRequest.post(Api.VERIFY_SEND_UEL, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The code field is read as a string and parsed. Only a value of 1 starts the
                    // countdown; otherwise the server's message is shown and the button stays
                    // available.
                    if (Integer.valueOf(jsonObject.getString(Api.CODE)) == 1) {
                        ToastUtils.showToast("验证码发送成功！");
                        btn_get_verifycode.startTimer();
                    } else
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    ToastUtils.showToast("验证码发送失败！");
                }
            });
        }
    }

    public void onClick_Register(View view) {
        presenter.register();
    }

    @Override
    protected void onDestroy() {
        btn_get_verifycode.onDestroy();
        super.onDestroy();
    }

    private void setClickableSpan(TextView tv, String str, int color, int start, int end, View.OnClickListener l) {
        SpannableString spanableInfo = new SpannableString(str);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the span.
        spanableInfo.setSpan(new Clickable(color, l), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanableInfo);
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan. The
        // transparent highlight stops a colored block from appearing on tap.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A span that draws in a chosen color without an underline and passes clicks to the given
     * listener. Its onClick(View) satisfies both ClickableSpan and View.OnClickListener.
     */
    private class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        @ColorInt
        private final int textColor;

        public Clickable(@ColorInt int color, View.OnClickListener l) {
            super();
            mListener = l;
            textColor = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after super so the chosen color and the missing underline replace the default
            // link style.
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public boolean getIsAgree() {
        return toggle_agreement.isChecked();
    }

    @Override
    public void registerOver() {
        // Closes this screen and also the LoginActivity instance that the static field points to,
        // if any. The field is then cleared so it does not keep the finished activity.
        finish();
        if (LoginActivity.activity != null) {
            LoginActivity.activity.finish();
            LoginActivity.activity = null;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public String getUsername() {
        return user_name.getText().toString();
    }

    @Override
    public String getPassword() {
        return user_password.getText().toString();
    }

    @Override
    public String getSmscode() {
        return verify_code.getText().toString();
    }

    @Override
    public void showLoadingDialog() {
        // Builds a fresh dialog on each call, and dismissLoadingDialog closes the most recent one.
        loadingDialog = new LoadingDialog(this).builder().setCancelabe(true).setCanceledOnTouchOutside(false).setLoadingText("正在注册...");
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }
}
