/*
 * Validates the credentials and updates the remembered login data. It then posts them to the login
 * endpoint and forwards the asynchronous result to an OnLoginListener. A successful response is
 * handed to UserControl.load, which stores the user; the listener is then given UserControl.user.
 * The listener is both the outcome sink and the source of the remember-password choice.
 */
package com.dralalix.examapp.model.login;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.greendao.UserMode;
import com.dralalix.examapp.utils.Base64;
import com.dralalix.examapp.utils.ToastUtils;

public class LoginModeImpl implements LoginMode {

    @Override
    public void login(final String username, final String password, final OnLoginListener onLoginListener) {

        // The empty checks return before anything is saved or sent, so an empty username or
        // password never reaches the network.
        if (TextUtils.isEmpty(username)) {
            onLoginListener.onUsernameEmpty();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            onLoginListener.onPasswordEmpty();
            return;
        }

        // 更新保存的登录信息
        if (onLoginListener.isRememberPwd()) {
            // With remember on, the username is stored as is and the password Base64-encoded. With
            // remember off, only the password entry is removed, and any saved username stays.
            SPUtils.put(AppController.getAppContext(), Contacts.USERPHONE, username);
            SPUtils.put(AppController.getAppContext(),
                    Contacts.PASSWORD, Base64.encode(password.getBytes()));
        } else {
            SPUtils.remove(AppController.getAppContext(), Contacts.PASSWORD);
        }

        RequestParams params = new RequestParams();
        params.addFormDataPart("username", username);
        params.addFormDataPart("password", password);

        HttpRequest.post(Api.LOGIN_URL, params, new JsonHttpRequestCallback(){

            @Override
            public void onStart() {
                super.onStart();
                onLoginListener.onStart();
            }

            @Override
            protected void onSuccess(JSONObject object) {
                super.onSuccess(object);
                // A code of 1 marks success. Even then, login fails if UserControl.load rejects
                // the result, for example when the token is empty.
                if (object.getInteger(Api.CODE).intValue() == 1) {
                    if(UserControl.load(object.getJSONObject(Api.RESULT)))
                        onLoginListener.onSuccess(UserControl.user);
                    else
                        onLoginListener.onError("登录失败！");
                } else {
                    // 登录失败
                    onLoginListener.onError(object.getString(Api.MSG));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On a network error the user only sees a toast. The listener gets no onError
                // call, though onFinish still reaches it.
                if(errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                } else {
                    onLoginListener.onError(msg);
                }
                Log.d("ERROR", msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoginListener.onFinish();
            }
        });

    }

    public interface OnLoginListener {

        void onUsernameEmpty();

        void onPasswordEmpty();

        void onStart();

        boolean isRememberPwd();

        void onFinish();

        void onSuccess(UserMode user);

        void onError(String msg);
    }

}
