/*
 * First step of password recovery: it sends an SMS verification code to a phone number, then
 * checks the entered code and opens the reset screen with the phone and code. The timer button
 * starts its countdown only after the server confirms that the code was sent. Its onCreate and
 * onDestroy calls follow this activity's lifecycle. A static field exposes the current instance to
 * other screens while it is alive.
 */
package com.dralalix.examapp.ui;

import android.app.Activity;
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
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.TimeButton;

public class FindPasswordActivity extends MyActivity {
	private EditText edit_phone, edit_verifyCode;
	private TimeButton timeButton;
	/**
	 * Set in initialize and cleared in onDestroy only if it still points to this instance, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static Activity activity;
	@Override

	public int layoutResID() {
		return R.layout.activity_find_password;
	}

	@Override
	public void initialize() {
		activity = this;
		setMyTitle("找回密码");

		edit_phone = getView(R.id.edit_userPhone);
		edit_verifyCode = getView(R.id.edit_verifyCode);

		timeButton = getView(R.id.btn_obtain_verifyCode);
		timeButton.onCreate();
		// The countdown length comes from Contacts.VERIFY_TIME.
		timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(Contacts.VERIFY_TIME);
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendVerifyCode();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeButton.onDestroy();
		if (activity == this) activity = null;
	}

	private void sendVerifyCode() {
		final String phone = edit_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("手机号不能为空！");
			return;
		}
		// The format is checked by AppController.isMobile only after the empty check, so each case
		// gets its own message.
		if (!AppController.isMobile(phone)) {
			ToastUtils.showToast("手机号格式错误！");
			return;
		}

		RequestParams params = new RequestParams(this);
		// The act field tells the server which flow the code is for.
		params.addFormDataPart("act", "forget_password");
		params.addFormDataPart("phone", phone);
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=user&a=verify_send", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess (JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				if(code == 1){
					ToastUtils.showToast("验证码发送成功！");
					// The countdown starts only on code 1, so a rejected request does not make the
					// user wait before trying again.
					timeButton.startTimer();
				}else{
					String msg = jsonObject.getString(Api.MSG);
					ToastUtils.showToast(msg);
				}
			}
			@Override
			public void onFailure (int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				ToastUtils.showToast("验证码发送失败！");
			}
		});
	}

	public void onClick_Next(View view) {
		final String phone = edit_phone.getText().toString();
		final String verifyCode = edit_verifyCode.getText().toString();
		// When both fields are empty, one combined message is shown before the single-field
		// checks.
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showToast("请填写相关信息！");
			return;
		}
		// The phone format is not rechecked here; the server's check_verify reply decides.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast("请输入手机号！");
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showToast("请输入验证码！");
			return;
		}

		RequestParams params = new RequestParams(this);
		params.addFormDataPart("username", phone);
		params.addFormDataPart("verify", verifyCode);
		HttpRequest.post("https://203.0.113.1/index.php?g=app&m=user&a=check_verify", params, new JsonHttpRequestCallback() {
			@Override
			protected void onSuccess (JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				int code = Integer.valueOf(jsonObject.getString(Api.CODE));
				if(code == 1){
					Intent intent = new Intent(FindPasswordActivity.this, RevisePasswordActivity.class);
					// Phone and code go to RevisePasswordActivity under the keys "phone" and
					// "verify".
					intent.putExtra("phone", phone);
					intent.putExtra("verify", verifyCode);
					startActivity(intent);
				}else{
					ToastUtils.showToast(jsonObject.getString(Api.MSG));
				}
			}
			@Override
			public void onFailure (int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// Every request failure, whatever its error code, shows the same toast.
				ToastUtils.showToast("验证码已失效，请重新获取！");
			}
		});
	}
}
