/*
 * Connects a RegisterView to RegisterModeImpl. register() pulls the username, password and SMS
 * code from the view and passes itself as the listener. Each callback maps to a toast, the loading
 * dialog, or registerOver on the view. setView must run before register(), because every method
 * dereferences registerView.
 */
package com.dralalix.examapp.presenter;

import com.dralalix.examapp.greendao.UserMode;
import com.dralalix.examapp.model.register.RegisterMode;
import com.dralalix.examapp.model.register.RegisterModeImpl;
import com.dralalix.examapp.ui.view.RegisterView;

public class RegisterPresenter implements RegisterModeImpl.OnRegisterListener {

    private RegisterView registerView;
    private RegisterMode registerMode = new RegisterModeImpl();

    public void setView(RegisterView registerView) {
        this.registerView = registerView;
    }

    public void register() {
        registerMode.register(registerView.getUsername(), registerView.getPassword(), registerView.getSmscode(), this);
    }

    @Override
    public boolean isAgree() {
        // Read live from the view each time the model asks, so the agreement state at submit time
        // decides whether the request is sent.
        return registerView.getIsAgree();
    }

    @Override
    public void onUsernameEmpty() {
        registerView.showToast("用户名不能为空！");
    }

    @Override
    public void onPasswordEmpty() {
        registerView.showToast("密码不能为空！");
    }

    @Override
    public void onSmscodeEmpty() {
        registerView.showToast("验证码不能为空！");
    }

    @Override
    public void onUsernameUnfit() {
        registerView.showToast("手机号格式错误！");
    }

    @Override
    public void onPasswordUnfit() {
        registerView.showToast("密码不能小于6位数！");
    }

    @Override
    public void onSmscodeError() {
        registerView.showToast("验证码输入错误！");
    }

    @Override
    public void onStart() {
        registerView.showLoadingDialog();
    }

    @Override
    public void onSuccess(UserMode userMode) {
        // registerOver is the only screen transition and runs after the success toast; onError
        // leaves the form as it is for another attempt.
        registerView.showToast("注册成功！");
        registerView.registerOver();
    }

    @Override
    public void onError(String error) {
        registerView.showToast(error);
    }

    @Override
    public void onFinish() {
        // Paired with onStart, so the dialog shown for the request is closed once the request
        // ends.
        registerView.dismissLoadingDialog();
    }
}
