/*
 * Checks registration input locally, then posts it as form data to the register endpoint and
 * passes each stage to an OnRegisterListener. The checks stop at the first failure and return
 * before any request is sent. On a success code, the result object goes through UserControl.load
 * and the loaded user is handed to the listener. Every other outcome becomes onError or a toast.
 */
package com.dralalix.examapp.model.register;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.greendao.UserMode;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.utils.ToastUtils;

public class RegisterModeImpl implements RegisterMode {

    /**
     * isAgree is a query rather than a notification: register calls it only after all field checks
     * pass, and a false answer stops the request.
     */
    public interface OnRegisterListener {
        void onStart();

        boolean isAgree();

        void onSuccess(UserMode userMode);

        void onError(String error);

        void onFinish();

        void onUsernameEmpty();

        void onUsernameUnfit();

        void onPasswordEmpty();

        void onPasswordUnfit();

        void onSmscodeEmpty();

        void onSmscodeError();
    }

    @Override
    public void register(final String username, final String password, final String smsCode, final OnRegisterListener onRegisterListener) {
        // Checks run in a fixed order: each field's emptiness, then phone format, then password
        // length, then agreement. For example, an empty SMS code together with a malformed number
        // reports only onSmscodeEmpty.
        if (TextUtils.isEmpty(username)) {
            onRegisterListener.onUsernameEmpty();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            onRegisterListener.onPasswordEmpty();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            onRegisterListener.onSmscodeEmpty();
            return;
        }
        if (!AppController.isMobile(username)) {
            onRegisterListener.onUsernameUnfit();
            return;
        }
        // Length is the only password rule here: "12345" (5 chars) fails and "123456" passes.
        if (password.length() < 6) {
            onRegisterListener.onPasswordUnfit();
            return;
        }
        // A refusal here shows a toast directly instead of calling a listener method, so the view
        // gets no dedicated callback for it.
        if (!onRegisterListener.isAgree()) {
            ToastUtils.showToast("注册前需同意用户协议！");
            return;
        }
        RequestParams params = new RequestParams();
        // The SMS code is sent under the form name "verify", not under a name matching the
        // parameter.
        params.addFormDataPart("username", username);
        params.addFormDataPart("password", password);
        params.addFormDataPart("verify", smsCode);
        HttpRequest.post(Api.REGISTER_URL, params, new JsonHttpRequestCallback() {

            @Override
            public void onStart() {
                super.onStart();
                onRegisterListener.onStart();
            }

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // A code of 1 means the server accepted the registration; any other code forwards
                // the server's MSG text as the error.
                if (jsonObject.getInteger(Api.CODE) == 1) {
                    // Success also needs UserControl.load to accept the result object; if it
                    // returns false, a generic failure message is reported instead of the user.
                    if (UserControl.load(jsonObject.getJSONObject(Api.RESULT))) {
                        onRegisterListener.onSuccess(UserControl.user);
                    } else {
                        onRegisterListener.onError("注册失败！");
                    }
                } else {
                    onRegisterListener.onError(jsonObject.getString(Api.MSG));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Network-level failures only show a toast, so onError is not called for them;
                // other failures pass the library's message to onError.
                if (errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                } else {
                    onRegisterListener.onError(msg);
                }
                Log.d("ERROR", msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Forwarding onFinish lets the listener close whatever it opened in onStart.
                onRegisterListener.onFinish();
            }
        });
    }
}
