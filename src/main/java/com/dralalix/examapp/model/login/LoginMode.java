/*
 * Declares the single login operation, reporting every outcome through
 * LoginModeImpl.OnLoginListener.
 */
package com.dralalix.examapp.model.login;

public interface LoginMode {

    void login(String username, String password, LoginModeImpl.OnLoginListener listener);
}
