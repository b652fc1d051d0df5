/*
 * Login screen that collects a phone number, a password and a remember-password choice, and passes
 * the login itself to a LoginPresenter. The presenter is created in the constructor and given this
 * activity in initialize. The LoginView methods lower down let it read the entered fields and the
 * checkbox and show or hide the loading dialog, and moveToIndex closes the screen. Saved SPUtils
 * values fill in the form: the phone in initialize and the Base64-stored password in onResume. A
 * static reference to the live instance is kept in activity and cleared when that instance
 * finishes or is destroyed.
 */
package com.dralalix.examapp.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.presenter.LoginPresenter;
import com.dralalix.examapp.ui.view.LoginView;
import com.dralalix.examapp.utils.Base64;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.ToastUtils;

/**
 * 登录界面
 */

public class LoginActivity extends MyActivity implements LoginView {

    /**
     * Static handle to the current login screen. It is set in initialize and reset to null by
     * moveToIndex, or by onDestroy of the same instance.
     */
    public static Activity activity;
    private LoginPresenter loginCol;
    private ImageView app_logo;
    private EditText user_name, user_password;
    private CheckBox checkBox_remember_password;
    private TextView textView_to_register, textView_forget_password;

    public LoginActivity() {
        loginCol = new LoginPresenter();
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_login;
    }

    @Override
    public void initialize() {
        setMyTitle("登录");
        activity = this;

        loginCol.setView(this);

        app_logo = getView(R.id.imageView_logo);
        user_name = getView(R.id.edit_user_name);
        user_password = getView(R.id.edit_user_password);

        checkBox_remember_password = getView(R.id.checkbox_remember_password);

        textView_to_register = getView(R.id.textView_to_register);
        textView_forget_password = getView(R.id.textView_forget_password);
        textView_to_register.setOnClickListener(clickListener);
        textView_forget_password.setOnClickListener(clickListener);
        // The logged-in user's phone is written first, then replaced by the saved phone whenever
        // that preference is non-empty.
        user_name.setText(UserControl.user.getUserPhone());

        String phone = (String) SPUtils.get(LoginActivity.this, Contacts.USERPHONE, "");
        if (!TextUtils.isEmpty(phone))
            user_name.setText(phone);
        GlideLoader.showImage(app_logo, R.mipmap.app_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a password saved or cleared while another screen was on top
        // shows up here. It relies on initialize having already assigned the checkbox and password
        // fields.
        String password = (String) SPUtils.get(LoginActivity.this, Contacts.PASSWORD, "");
        if (!TextUtils.isEmpty(password)) {
            checkBox_remember_password.setChecked(true);
            // The preference holds the password Base64-encoded. Any non-empty value also ticks the
            // remember checkbox.
            user_password.setText(new String(Base64.decode(password)));
        } else {
            checkBox_remember_password.setChecked(false);
            user_password.setText("");
        }
    }

    public void onClick_Login(View view) {
        loginCol.login();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_to_register:
                    startJCActivity(RegisterActivity.class);
                    break;
                case R.id.textView_forget_password:
                    startJCActivity(FindPasswordActivity.class);
                    break;
            }
        }
    };

    @Override
    public void moveToIndex() {
        finish();
        activity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer LoginActivity's reference when an older instance is
        // destroyed later.
        if (activity == this) activity = null;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public String getName() {
        return user_name.getText().toString();
    }

    @Override
    public String getPassword() {
        return user_password.getText().toString();
    }

    private LoadingDialog loadingDialog;

    @Override
    public void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this).builder()
                .setCancelabe(true)
                .setCanceledOnTouchOutside(false)
                .setLoadingText("正在登录...");
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // Expects showLoadingDialog to have run first, since loadingDialog is only assigned there.
        loadingDialog.dismiss();
    }

    @Override
    public boolean getIsRememberPwd() {
        return checkBox_remember_password.isChecked();
    }
}
