/*
 * Shows the account tab: a logged-in header with avatar, phone number and membership label, or a
 * logged-out layout, chosen from UserControl each time init runs. init also asks the server for
 * the unread message count and shows a red dot when it is above zero. It runs when the view is
 * bound and again whenever the tab becomes visible, so a login made elsewhere or new messages show
 * up on return. One click listener routes the profile, message, settings, exam and logout views by
 * id.
 */
package com.dralalix.examapp.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseFragment;
import com.framework.jcodecraeer.dialog.AlertDialog;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.view.CircleImageView;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.MessageActivity;
import com.dralalix.examapp.ui.MyItemPoolActivity;
import com.dralalix.examapp.ui.ProfileActivity;
import com.dralalix.examapp.ui.SettingActivity;
import com.dralalix.examapp.utils.AvatarLoader;

public class PersonalFragment extends BaseFragment {
    /**
     * 已登录布局
     */
    private View layout_once_login;
    /**
     * 未登陆布局
     */
    private View layout_not_login;
    /**
     * 我的考试
     */
    private View layout_myexam;
    /**
     * 设置
     */
    private View layout_setting;
    /**
     * 用户头像
     */
    private CircleImageView user_avatar;
    /**
     * 登陆后用户名
     */
    private TextView textView_userName;
    /**
     * 登陆会员类型
     */
    private TextView textView_Vip;
    /**
     * 注销
     */
    private TextView textView_logout;

    @Override
    protected void onBind(View view, Bundle savedInstanceState) {
        super.onBind(view, savedInstanceState);
        // initView must come first, because init's showLoginView and showNotLoginView write to the
        // views it finds.
        initView();
        init();
    }

    @Override
    protected int layoutResID() {
        return R.layout.fragment_personal;
    }


    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Repeats the login check and the message count each time the tab is shown again.
        init();
    }

    private void initView() {
        layout_once_login = getView(R.id.layout_once_login);
        layout_not_login = getView(R.id.layout_not_login);
        layout_myexam = getView(R.id.item_personal_myexam);
        layout_setting = getView(R.id.item_personal_setting);
        textView_userName = getView(R.id.personal_userName);
        textView_Vip = getView(R.id.personal_vip);
        textView_logout = getView(R.id.personal_loginOut);
        user_avatar = getView(R.id.personal_userAvatar);
        setOnClickListener(R.id.item_to_profile, clickListener);
        setOnClickListener(R.id.iv_personal_msg, clickListener);
        textView_logout.setOnClickListener(clickListener);
        layout_setting.setOnClickListener(clickListener);
        layout_myexam.setOnClickListener(clickListener);
        // init reads UserControl and changes the layouts, so it runs only after every field above
        // is assigned.
        init();
    }

    private void init() {
        // The layout is switched right away below, without waiting for this count request.
        HttpRequest.post("https://203.0.113.1/index.php?g=app&m=message&a=count", new RequestParams(), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                Log.d("TAGTAG", jsonObject.toString());
                // Stays -1 when "result" is missing or not numeric, so the dot is hidden.
                int count = -1;
                try {
                    // The result is read as a string and parsed; for example "3" gives 3 and shows
                    // the dot, while "0" hides it.
                    count = Integer.valueOf(jsonObject.getString(Api.RESULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero, negative and unparsable counts all hide the dot.
                if (count > 0) {
                    setVisibility(R.id.personal_red_dot, View.VISIBLE);
                } else {
                    setVisibility(R.id.personal_red_dot, View.GONE);
                }
            }
        });
        // Decided from local login state alone, independent of the count response.
        if (UserControl.isLoginIn()) {
            showLoginView();
        } else {
            showNotLoginView();
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_to_profile: // 个人详细信息
                    // Logged-out users are sent to LoginActivity instead of the profile.
                    if (UserControl.isLoginIn()) {
                        startJCActivity(ProfileActivity.class);
                    } else {
                        startJCActivity(LoginActivity.class);
                    }
                    break;
                case R.id.item_personal_myexam: // 我的考试
                    startJCActivity(MyItemPoolActivity.class);
                    break;
                case R.id.item_personal_setting: // 设置
                    startJCActivity(SettingActivity.class);
                    break;
                case R.id.personal_loginOut: // 退出登陆
                    loginOut();
                    break;
                case R.id.iv_personal_msg: // 消息
                    startJCActivity(MessageActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 退出登陆
     */
    private void loginOut() {
        // Logs out only after the user confirms; the cancel button has no listener and leaves the
        // session as it is.
        new AlertDialog(getActivity()).builder().setTitle("注销提示")
                .setMsg("你将退出当前帐号！").setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the session through UserControl, then swaps the layout without
                        // waiting for the next init.
                        UserControl.logout();
                        //切换未登录布局
                        showNotLoginView();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 已登陆 布局
     */
    private void showLoginView() {
        layout_once_login.setVisibility(View.VISIBLE);
        layout_not_login.setVisibility(View.GONE);
        textView_logout.setVisibility(View.VISIBLE);
        // Called only after isLoginIn returns true, since it reads UserControl.user directly.
        AvatarLoader.loadAvatar(UserControl.user.getAvatarUrl(), user_avatar);
        // The phone number is what is shown as the user name.
        textView_userName.setText(UserControl.user.getUserPhone());

        // Only a vip value of 1 gets the styled label; any other value shows the common-user
        // string.
        if (UserControl.user.getVip() == 1) {
            SpannableString spannableString = new SpannableString(
                    getResources().getString(R.string.personal_vip_user)); // 会员
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(
                    getResources().getColor(android.R.color.holo_orange_dark)); // 设置前景色
            // Colors only the first character.
            spannableString.setSpan(orangeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Enlarges the same first character that the colour span covers, so the label
                // string must have at least one character.
                AbsoluteSizeSpan absoluteSpan = new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelOffset(R.dimen.font_xl)); // 设置字体尺寸
            spannableString.setSpan(absoluteSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView_Vip.setText(spannableString);
        } else {
            textView_Vip.setText(getResources().getString(R.string.personal_common_user));
        }
    }

    /**
     * 未登陆布局
     */
    private void showNotLoginView() {
        layout_once_login.setVisibility(View.GONE);
        layout_not_login.setVisibility(View.VISIBLE);
        textView_logout.setVisibility(View.GONE);
        // Resets the avatar so that the previous user's loaded picture does not stay on screen.
        user_avatar.setImageResource(R.mipmap.icon_default_avatar);
    }
}
