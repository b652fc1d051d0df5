/*
 * Shows the signed-in user's profile from UserControl.user and lets them edit name, nickname, sex
 * and avatar. The isChanged flag is the shared state: the text watcher and the sex picker set it,
 * and a successful save clears it. The title-bar save button only sends anything once the flag is
 * set. It then posts name, nickname and gender and reloads UserControl from the server's reply.
 * Avatar changes bypass that save: AvatarUploader runs the camera or gallery flow, and the avatar
 * view is reloaded when an upload succeeds and again on each resume.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.dialog.ActionSheetDialog;
import com.framework.jcodecraeer.dialog.LoadingDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.view.CircleImageView;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.utils.AvatarLoader;
import com.dralalix.examapp.utils.AvatarUploader;
import com.dralalix.examapp.utils.ToastUtils;

public class ProfileActivity extends MyActivity {

    private CircleImageView imageView_userAvatar;
    private EditText edit_userName;//用户名
    private EditText edit_nickName;//用户昵称
    private TextView textView_userPhone;//用户手机号码
    private TextView textView_userSix;//用户性别
    /**
     * Only 1 and 0 are stored here; any other server value for sex is shown and kept as 0.
     */
    private int sex;//保存性别1：男，0：女
    private LoadingDialog dialog;
    /**
     * False until the first edit, so a save with nothing edited only shows a toast and sends no
     * request.
     */
    private boolean isChanged;

    /**
     * Builds the loading dialog once, on first use, and shows the same instance on later saves.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this).builder()
                    .setCancelabe(true)
                    .setCanceledOnTouchOutside(false)
                    .setLoadingText("" + "正在保存资料...");
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_profile;
    }

    @Override
    public void initialize() {
        setMyTitle("个人资料");
        setMyTitleRightClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });
        // The uploader needs this activity before the avatar click handler or onActivityResult can
        // hand work to it.
        AvatarUploader.getInstance().init(this);
        imageView_userAvatar = getView(R.id.image_userAvatar);
        edit_userName = getView(R.id.edit_user_name);
        edit_nickName = getView(R.id.edit_user_nickname);
        textView_userPhone = getView(R.id.textView_user_phone);
        textView_userSix = getView(R.id.textView_userSix);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the view picks up any new avatar URL held in
        // UserControl.
        AvatarLoader.loadAvatar(UserControl.user.getAvatarUrl(), imageView_userAvatar);
    }

    private void init() {
        // After an upload succeeds, the avatar is reloaded from UserControl.user's URL at once,
        // without waiting for the next resume.
        AvatarUploader.getInstance().setOnUploadSuccessListener(new AvatarUploader.OnUploadSuccessListener() {
            @Override
            public void onUploadSuccess() {
                AvatarLoader.loadAvatar(UserControl.user.getAvatarUrl(), imageView_userAvatar);
            }
        });
        String phone = new String(UserControl.user.getUserPhone());
        textView_userPhone.setText(maskPhone(phone));
        // Any sex value other than 1 falls through to the female branch.
        if (UserControl.user.getSex() == 1) {
            textView_userSix.setText("男");
            sex = 1;
        } else {
            textView_userSix.setText("女");
            sex = 0;
        }
        edit_userName.setText(UserControl.user.getUserName());
        edit_nickName.setText(UserControl.user.getNickName());
        // Places the cursor after the existing text in each field.
        edit_nickName.setSelection(UserControl.user.getNickName().length());
        edit_userName.setSelection(UserControl.user.getUserName().length());

        edit_userName.setFocusableInTouchMode(true);
        edit_nickName.setFocusableInTouchMode(true);

        // The watchers are attached only after the fields are filled, so filling them does not
        // count as an edit.
        edit_userName.addTextChangedListener(textWatcher);
        edit_nickName.addTextChangedListener(textWatcher);
    }

    /**
     * Only onTextChanged does anything, and all it does is set isChanged on the first change.
     * Later changes leave it true, even if the text is typed back to its original value.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isChanged) {

            } else
                isChanged = true;

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps the first three characters and everything from index 7 on, and masks the rest.
     * Example: 13812345678 gives 138, then ****, then 5678. An empty string is returned unchanged.
     */
    private String maskPhone(String str) {
        if (!TextUtils.isEmpty(str)) {
            String start = str.substring(0, 3);
            String end = str.substring(7, str.length());
            str = start + "" + "****" + end;
        }
        return str;
    }

    /**
     * Sends the current field text and the sex value as the form fields name, nickname and gender.
     */
    private void saveUserInfo() {
        if (!isChanged) {
            ToastUtils.showToast("您没有进行任何修改！");
        } else {
            showDialog();
            RequestParams params = new RequestParams();
            String username = edit_userName.getText().toString();
            String nickname = edit_nickName.getText().toString();
            params.addFormDataPart("name", username);
            params.addFormDataPart("nickname", nickname);
            params.addFormDataPart("gender", sex);
            HttpRequest.post(Api.EDIT_USER_URL, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    try {
                        // The object under Api.RESULT replaces the local reference. If this lookup
                        // throws, the reference still points at the whole reply, and the catch
                        // below reads Api.MSG from that reply.
                        jsonObject = jsonObject.getJSONObject(Api.RESULT);        //获取json
                        // isChanged is cleared only when UserControl accepts the returned object.
                        // Otherwise the user can press save again.
                        if (UserControl.load(jsonObject)) {
                            ToastUtils.showToast("保存成功！");
                            isChanged = false;
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after either outcome, so the dialog closes even when the request fails.
                    dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are routed to the uploader, which started those activities.
        AvatarUploader.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick_ReviseAvatar(View view) {
        showChooseDialog(new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // A value of 1 opens the camera; any other value opens the gallery.
                if (which == 1) {
                    AvatarUploader.getInstance().camera();
                } else
                    AvatarUploader.getInstance().gallery();
            }
        }, "拍照", "从相册选择");
    }

    public void onClick_RevisePhone(View view) {
        startJCActivity(TestPhoneActivity.class);
    }

    public void onClick_RevisePassword(View view) {
        startJCActivity(InsteadPasswordActivity.class);
    }

    public void onClick_ReviseSix(View view) {
        showChooseDialog(new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Picking a sex marks the profile as changed, even when the value picked is the
                // one already shown.
                if (isChanged) {

                } else
                    isChanged = true;
                if (which == 1) {
                    textView_userSix.setText("男");
                    sex = 1;
                } else {
                    textView_userSix.setText("女");
                    sex = 0;
                }
            }
        }, "男", "女");
    }

    /**
     * Adds one blue item per label, in argument order, and gives every item the same listener. The
     * listener then tells items apart by its which argument.
     */
    private void showChooseDialog(ActionSheetDialog.OnSheetItemClickListener itemClickListener, String... args) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);
        for (String str : args) {
            dialog.addSheetItem(
                    str, ActionSheetDialog.SheetItemColor.Blue, itemClickListener);
        }
        dialog.show();
    }
}
