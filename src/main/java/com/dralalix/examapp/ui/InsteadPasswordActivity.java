/*
 * Changes the signed-in user's password. onClick_Commit checks the three fields in a fixed order
 * and shows only the first rule that fails as a toast. If all pass, it posts the old and new
 * password. When the reply's result loads through UserControl, it drops the stored password and
 * closes.
 */
package com.dralalix.examapp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.SPUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.utils.ToastUtils;

/*
* description：修改密码
*/
public class InsteadPasswordActivity extends MyActivity {

    private EditText edit_oldPassword,edit_newPassword,edit_confirmPassword;

    @Override
    public int layoutResID() {
        return R.layout.activity_instead_password;
    }

    @Override
    public void initialize() {
        setMyTitle("修改密码");
        edit_oldPassword = getView(R.id.edit_oldPassword);
        edit_newPassword = getView(R.id.edit_newPassword);
        edit_confirmPassword = getView(R.id.edit_confirmPassword);
    }
    /**
     * Returns the raw text without trimming, so spaces count toward emptiness, matching and
     * length.
     */
    private String getText(EditText editText){
        return editText.getText().toString();
    }
    /*
    * 提交修改
    * */
    public void onClick_Commit(View view){
        // Checks run in order: old empty, new empty, confirm empty, mismatch, then length. For
        // example, new "abc12" and confirm "abc12" pass the match check but fail length, since 5 <
        // 6.
        if (TextUtils.isEmpty(getText(edit_oldPassword))){
            ToastUtils.showToast("请输入原密码！");
        }else if (TextUtils.isEmpty(getText(edit_newPassword))){
            ToastUtils.showToast("请输入新密码！");
        }else if (TextUtils.isEmpty(getText(edit_confirmPassword))){
            ToastUtils.showToast("请确认新密码！");
        }else if (!getText(edit_newPassword).equals(getText(edit_confirmPassword))){
            ToastUtils.showToast("两次输入的密码不一致！");
        }else if (getText(edit_newPassword).length()<6){
            ToastUtils.showToast("请输入6位数以上的新密码！");
        }else {
            String oldpassword = getText(edit_oldPassword);
            String password = getText(edit_newPassword);
            // This RequestParams is built without the activity, unlike the other requests here.
            RequestParams params = new RequestParams();
            params.addFormDataPart("oldpassword",oldpassword);
            params.addFormDataPart("password",password);
            HttpRequest.post(Api.EDIT_USER_URL, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    try {
                        // Success depends on UserControl.load over the result object. If it
                        // returns false, nothing is shown and the screen stays. An exception while
                        // reading the result falls through to the server's message.
                        if (UserControl.load(jsonObject.getJSONObject(Api.RESULT))){
                            ToastUtils.showToast("修改成功！");
                            // The value saved under Contacts.PASSWORD is removed before the screen
                            // closes.
                            SPUtils.remove(AppController.getAppContext(), Contacts.PASSWORD);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }

                }
            });
        }
    }

}
