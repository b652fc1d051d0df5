/*
 * Robolectric tests for account flows: password recovery, profile edits, avatar upload from
 * gallery and camera, and changing the phone number and password. Each test starts with a user
 * created by registerFresh, which requests an SMS code, reads it back from server and registers
 * with the password "abcdef". Screens are driven by view id through the AccountTest helpers, or by
 * visible text through press and sheet. NATIVE graphics mode lets the test draw and compress a
 * real bitmap for the avatar upload.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.FindPasswordActivity;
import com.dralalix.examapp.ui.InsteadPasswordActivity;
import com.dralalix.examapp.ui.InsteadPhoneActivity;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.ProfileActivity;
import com.dralalix.examapp.ui.RevisePasswordActivity;
import com.dralalix.examapp.ui.TestPhoneActivity;
import com.dralalix.examapp.utils.AvatarUploader;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.dralalix.examapp.AccountTest.click;
import static com.dralalix.examapp.AccountTest.freshPhone;
import static com.dralalix.examapp.AccountTest.next;
import static com.dralalix.examapp.AccountTest.toast;
import static com.dralalix.examapp.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends StandInSupport {

    /**
     * Base URL for the user actions; the action name is appended, so post("verify_send", ...)
     * requests USER_URL + "verify_send".
     */
    private static final String USER_URL = "http://203.0.113.10/index.php?g=app&m=user&a=";

    private static void post(String action, RequestParams params, JsonHttpRequestCallback callback) {
        HttpRequest.post(USER_URL + action, params, callback);
    }

    /**
     * Registers a new phone number with the password "abcdef", which later login checks depend on,
     * and returns that number.
     */
    private static String registerFresh() throws Exception {
        final String phone = freshPhone();
        RequestParams params = new RequestParams();
        params.addFormDataPart("act", "regist");
        params.addFormDataPart("phone", phone);
        // The callback ignores the reply; the wait below for a code recorded by server is what
        // confirms the send.
        post("verify_send", params, new JsonHttpRequestCallback());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(phone) != null;
            }
        });
        params = new RequestParams();
        params.addFormDataPart("username", phone);
        params.addFormDataPart("password", "abcdef");
        params.addFormDataPart("verify", server.smsCode(phone));
        // signIn is given the register URL and the username, password and verification code
        // fields.
        signIn(USER_URL + "user_register", params);
        return phone;
    }

    /**
     * Logs in on a new LoginActivity and checks the toast, which covers both accepted and refused
     * credentials.
     */
    private static void loginAs(String phone, String password, String expected) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_user_name, phone);
        type(login, R.id.edit_user_password, password);
        click(login, R.id.btn_login);
        toast(expected);
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
     * text, ignoring case; the first match is clicked, and get(0) throws if there is none.
     */
    private static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Taps an item by its text inside the most recently created dialog, such as a choice sheet.
     */
    private static void sheet(String item) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /**
     * Clicks the parent of the view with the given id, so the tap lands on the containing row.
     */
    private static void row(Activity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
    }

    /**
     * Used where the next screen starts only after a server reply, so next is not called before an
     * intent exists.
     */
    private static void waitForStart(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void findPasswordChecksCodeThenSetsNewPassword() throws Exception {
        String phone = registerFresh();
        // Logging out first means recovery starts from the login screen's forgot-password link.
        UserControl.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textView_forget_password);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.edit_userPhone, phone);
        click(find, R.id.btn_obtain_verifyCode);
        toast("验证码发送成功！");
        // A wrong code is refused; the code that server recorded for the phone leads on to the
        // reset screen.
        type(find, R.id.edit_verifyCode, "x");
        click(find, R.id.btn_next);
        toast("验证码错误！");
        type(find, R.id.edit_verifyCode, server.smsCode(phone));
        click(find, R.id.btn_next);
        waitForStart(find);
        RevisePasswordActivity revise = next(find, RevisePasswordActivity.class);

        // Mismatched passwords are refused first, then matching ones under six characters ("12345"
        // has five), and only a matching six-or-more pair is accepted.
        type(revise, R.id.edit_newPassword, "newpass1");
        type(revise, R.id.edit_confirmPassword, "newpass2");
        click(revise, R.id.btn_reset_password);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(revise, R.id.edit_newPassword, "12345");
        type(revise, R.id.edit_confirmPassword, "12345");
        click(revise, R.id.btn_reset_password);
        assertEquals("密码不能小于6位数！", ShadowToast.getTextOfLatestToast());
        type(revise, R.id.edit_newPassword, "newpass1");
        type(revise, R.id.edit_confirmPassword, "newpass1");
        click(revise, R.id.btn_reset_password);
        toast("密码重置成功！");
        // Both recovery screens finish once the reset succeeds.
        assertTrue(revise.isFinishing());
        assertTrue(find.isFinishing());

        // The old password "abcdef" is now refused and the new one logs in.
        loginAs(phone, "abcdef", "用户名或密码错误！");
        loginAs(phone, "newpass1", "登录成功");
    }

    @Test
    public void profileSavesEditsAndRefusesUnchanged() throws Exception {
        String phone = registerFresh();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The displayed phone keeps the first three characters and everything from index 7 on, and
        // indices 3 to 6 are replaced by four asterisks.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) profile.findViewById(R.id.textView_user_phone)).getText().toString());
        // Saving with no edits is refused.
        profile.getMyTitleRightText().performClick();
        assertEquals("您没有进行任何修改！", ShadowToast.getTextOfLatestToast());

        // The sex row opens a sheet; choosing "女" updates the label and is stored as sex 0 on
        // save.
        row(profile, R.id.textView_userSix);
        sheet("女");
        assertEquals("女", ((TextView) profile.findViewById(R.id.textView_userSix)).getText().toString());
        type(profile, R.id.edit_user_name, "李四");
        type(profile, R.id.edit_user_nickname, "小李");
        profile.getMyTitleRightText().performClick();
        toast("保存成功！");
        // Name, nickname and sex are read back from the locally stored user, so the save also
        // persisted them.
        assertEquals("李四", UserControl.loadLocalUser().getUserName());
        assertEquals("小李", UserControl.loadLocalUser().getNickName());
        assertEquals(0, (int) UserControl.loadLocalUser().getSex());
        // A second save with no new edits is refused, so the saved values become the new starting
        // point.
        profile.getMyTitleRightText().performClick();
        assertEquals("您没有进行任何修改！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploadedAndShown() throws Exception {
        registerFresh();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final ImageView avatar = profile.findViewById(R.id.image_userAvatar);

        // A 40 by 40 red PNG in the cache directory serves as the gallery pick, returned as a file
        // Uri.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picked = new File(profile.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        row(profile, R.id.image_userAvatar);
        sheet("从相册选择");
        // The gallery item starts an ACTION_PICK for a result, and the picked file comes back
        // through receiveResult.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        toast("头像上传成功！");
        // Once the ImageView holds a GlideDrawable, the uploaded image has been loaded into the
        // view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() instanceof GlideDrawable;
            }
        });
        // The first avatar URL must be on the test server, and the file at
        // AvatarUploader.imageFilePath must not be empty.
        final String first = UserControl.user.getAvatarUrl();
        assertTrue(first.startsWith(server.url()));
        assertTrue(new File(AvatarUploader.imageFilePath).length() > 0);

        row(profile, R.id.image_userAvatar);
        sheet("拍照");
        // The camera item starts ACTION_IMAGE_CAPTURE; the bitmap comes back in the "data" extra.
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", red));
        // The second upload is finished when the avatar URL differs from the first one, and the
        // stored local user must then hold the same URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(UserControl.user.getAvatarUrl());
            }
        });
        assertEquals(UserControl.user.getAvatarUrl(), UserControl.loadLocalUser().getAvatarUrl());
    }

    @Test
    public void phoneAndPasswordChangesApplyToLogin() throws Exception {
        String phone = registerFresh();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        row(profile, R.id.textView_user_phone);
        // The phone check screen is pre-filled with the current number, and an empty code is
        // refused before any code has been requested.
        TestPhoneActivity test = next(profile, TestPhoneActivity.class);
        assertEquals(phone, ((TextView) test.findViewById(R.id.edit_userPhone)).getText().toString());
        click(test, R.id.btn_test_phone);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        click(test, R.id.btn_obtain_verifyCode);
        toast("验证码发送成功！");
        type(test, R.id.edit_verifyCode, server.smsCode(phone));
        click(test, R.id.btn_test_phone);
        // The new-number screen opens only after the code is checked, so the test waits for the
        // start.
        waitForStart(test);
        InsteadPhoneActivity instead = next(test, InsteadPhoneActivity.class);
        // The new number needs its own code, read from server for that number.
        String fresh = freshPhone();
        type(instead, R.id.edit_userPhone, fresh);
        click(instead, R.id.btn_obtain_verifyCode);
        toast("验证码发送成功！");
        type(instead, R.id.edit_verifyCode, server.smsCode(fresh));
        click(instead, R.id.btn_complete);
        toast("手机号更换成功！");

        // The change-password entry is found by its text on the profile screen.
        press(profile.getWindow().getDecorView(), "修改密码");
        InsteadPasswordActivity password = next(profile, InsteadPasswordActivity.class);
        // A wrong old password is refused with the message from the usual server.
        type(password, R.id.edit_oldPassword, "wrong1");
        type(password, R.id.edit_newPassword, "newpass1");
        type(password, R.id.edit_confirmPassword, "newpass1");
        click(password, R.id.btn_commit);
        toast("原密码错误！");
        // a refusal that carries no result object
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, read back through getAddress for the property
        // below; the handler answers every path with the same JSON body and its exact length.
        bare.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"code\":0,\"msg\":\"原密码错误！\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        bare.start();
        // The current server property is kept so the finally block can restore it and stop the
        // extra server even if the toast check fails.
        String standIn = System.getProperty(HttpRequest.SERVER_PROPERTY);
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:" + bare.getAddress().getPort() + "/");
        try {
            click(password, R.id.btn_commit);
            toast("原密码错误！");
        } finally {
            System.setProperty(HttpRequest.SERVER_PROPERTY, standIn);
            bare.stop(0);
        }
        // With the right old password "abcdef" the change succeeds and the screen finishes.
        type(password, R.id.edit_oldPassword, "abcdef");
        click(password, R.id.btn_commit);
        toast("修改成功！");
        assertTrue(password.isFinishing());

        UserControl.logout();
        // After logout only the new number with the new password logs in, which shows both changes
        // took effect on the server.
        loginAs(phone, "newpass1", "用户名或密码错误！");
        loginAs(fresh, "abcdef", "用户名或密码错误！");
        loginAs(fresh, "newpass1", "登录成功");
    }
}
