/*
 * Connects a LoginView to LoginModeImpl. login() reads the name and password from the view and
 * passes itself as the listener, so each model callback becomes a toast, a loading-dialog change
 * or navigation on that view. setView must be called before login(), since every method
 * dereferences loginView.
 */
package com.dralalix.examapp.presenter;

import com.dralalix.examapp.greendao.UserMode;
import com.dralalix.examapp.model.login.LoginMode;
import com.dralalix.examapp.model.login.LoginModeImpl;
import com.dralalix.examapp.ui.view.LoginView;

public class LoginPresenter implements LoginModeImpl.OnLoginListener {

    private LoginView loginView;
    private LoginMode loginMode = new LoginModeImpl();

    public void setView(LoginView loginView) {
        this.loginView = loginView;
    }

    public void login() {
        // The view is read at call time, so the field contents at the moment of the tap are what
        // get submitted.
        loginMode.login(loginView.getName(), loginView.getPassword(), this);
    }

    @Override
    public void onSuccess(UserMode userMode) {
        loginView.showToast("登录成功");
        // Navigation happens only here; errors just show a toast and leave the user on the login
        // screen.
        loginView.moveToIndex();
    }

    @Override
    public void onError(String error) {
        loginView.showToast(error);
    }

    @Override
    public boolean isRememberPwd() {
        return loginView.getIsRememberPwd();
    }

    @Override
    public void onUsernameEmpty() {
        loginView.showToast("用户名不能为空！");
    }

    @Override
    public void onPasswordEmpty() {
        loginView.showToast("密码不能为空");
    }

    @Override
    public void onStart() {
        loginView.showLoadingDialog();
    }

    @Override
    public void onFinish() {
        loginView.dismissLoadingDialog();
    }
}
