/*
 * Callbacks a login screen supplies: input getters, navigation to the index, and toast and
 * loading-dialog control.
 */
package com.dralalix.examapp.ui.view;

public interface LoginView {

    String getName();

    String getPassword();

    boolean getIsRememberPwd();

    void moveToIndex();

    void showToast(String msg);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
