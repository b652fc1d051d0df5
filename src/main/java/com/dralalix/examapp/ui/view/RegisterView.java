/*
 * Callbacks a registration screen supplies: username, password, getSmscode value and agreement
 * state, plus completion, toast and loading-dialog hooks.
 */
package com.dralalix.examapp.ui.view;

public interface RegisterView {

    String getUsername();

    String getPassword();

    String getSmscode();

    boolean getIsAgree();

    void registerOver();

    void showToast(String msg);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
