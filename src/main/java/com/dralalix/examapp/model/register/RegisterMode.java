/*
 * Contract for registering an account, with a listener that reports progress and outcomes.
 */
package com.dralalix.examapp.model.register;

public interface RegisterMode {
    void register(String username, String password, String smsCode, RegisterModeImpl.OnRegisterListener registerListener);
}
