/*
 * Drives the account screens under Robolectric purely through their views: tests type into and
 * click views by id, then check toasts, visibility, the intent each click starts, and the state
 * held by UserControl. started only checks and consumes the next intent, while next also builds
 * and sets up the activity it targets, so a flow can continue on the new screen. Checks that the
 * screen makes on click are asserted on the latest toast right away. Results that arrive later go
 * through toast, which waits for the message before clearing the toast record.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralalix.examapp.app.AppController;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.ui.DetailActivity;
import com.dralalix.examapp.ui.FindPasswordActivity;
import com.dralalix.examapp.ui.LoginActivity;
import com.dralalix.examapp.ui.MainActivity;
import com.dralalix.examapp.ui.MessageActivity;
import com.dralalix.examapp.ui.MyItemPoolActivity;
import com.dralalix.examapp.ui.ProfileActivity;
import com.dralalix.examapp.ui.RegisterActivity;
import com.dralalix.examapp.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends StandInSupport {

    /**
     * Takes the microsecond clock modulo 10^8 and pads it to eight digits after 139. A remainder
     * of 42 gives 139 followed by 00000042, so the number changes between runs.
     */
    static String freshPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The condition handed to waitFor compares the latest toast text exactly with the expected
     * message.
     */
    static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toast record afterwards keeps a later wait from matching this same toast
        // again.
        ShadowToast.reset();
    }

    /**
     * Consumes the next queued intent, so calls must follow the order of the clicks. If nothing
     * was started, intent is null and getComponent fails the test.
     */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the started activity from that exact intent and takes it through create, start and
     * resume, so its views are ready for clicks.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Clears AppController.isFirst before MainActivity is built, then selects the personal tab.
     */
    private ActivityController<MainActivity> personalTab() {
        AppController.isFirst = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.radio_personal);
        // Runs the main looper's queued work so the tab switch has taken effect before the caller
        // reads tab views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void personalTabFollowsLoginAndLogsOutAfterConfirm() throws Exception {
        ActivityController<MainActivity> controller = personalTab();
        MainActivity main = controller.get();
        settle();
        // While logged out, the logged-out layout shows without a red dot, and the profile row
        // leads to LoginActivity.
        assertEquals(View.VISIBLE, visibility(main, R.id.layout_not_login));
        assertEquals(View.GONE, visibility(main, R.id.personal_red_dot));
        click(main, R.id.item_to_profile);
        started(main, LoginActivity.class);

        // The activity is stopped while login runs and then restarted. The assertions that follow
        // resume expect the tab to show the logged-in layout, so it must pick up the login state
        // when it becomes visible again.
        controller.pause().stop();
        login();
        controller.restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, visibility(main, R.id.layout_once_login));
        assertEquals(DEMO_PHONE, ((TextView) main.findViewById(R.id.personal_userName)).getText().toString());
        assertEquals("★会员用户", ((TextView) main.findViewById(R.id.personal_vip)).getText().toString());
        assertEquals(View.VISIBLE, visibility(main, R.id.personal_red_dot));
        click(main, R.id.item_to_profile);
        started(main, ProfileActivity.class);
        // Each row click consumes its own intent, in the same order as the clicks.
        click(main, R.id.item_personal_myexam);
        started(main, MyItemPoolActivity.class);
        click(main, R.id.item_personal_setting);
        started(main, SettingActivity.class);
        click(main, R.id.iv_personal_msg);
        started(main, MessageActivity.class);

        // Logging out needs confirmation: the latest dialog must be showing, and only its positive
        // button applies the logout.
        click(main, R.id.personal_loginOut);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_btn_pos).performClick();
        assertEquals(View.VISIBLE, visibility(main, R.id.layout_not_login));
        assertEquals(View.GONE, visibility(main, R.id.personal_loginOut));
        // Both the login flag and the stored user are cleared by the confirmed logout.
        assertFalse(UserControl.isLoginIn());
        assertFalse(UserControl.isExistUser());
    }

    @Test
    public void loginRefusesEmptyAndWrongThenSavesUserAndRemembersPassword() throws Exception {
        MainActivity main = personalTab().get();
        click(main, R.id.item_to_profile);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.textView_to_register);
        started(login, RegisterActivity.class);
        click(login, R.id.textView_forget_password);
        started(login, FindPasswordActivity.class);

        // Validation order on the login button: an empty name is reported first, then an empty
        // password, each right after the click.
        type(login, R.id.edit_user_name, "");
        click(login, R.id.btn_login);
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_user_name, DEMO_PHONE);
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong password is rejected only after the login request answers, so toast waits for
        // it, and the screen stays open.
        type(login, R.id.edit_user_password, "wrong1");
        click(login, R.id.btn_login);
        toast("用户名或密码错误！");
        assertFalse(login.isFinishing());

        ((CheckBox) login.findViewById(R.id.checkbox_remember_password)).setChecked(true);
        // Remember-password is checked before the successful login; the last block expects a new
        // LoginActivity to refill both fields and the checkbox.
        type(login, R.id.edit_user_password, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        toast("登录成功");
        assertTrue(login.isFinishing());
        assertTrue(UserControl.isExistUser());
        assertEquals(DEMO_PHONE, UserControl.loadLocalUser().getUserPhone());
        // Switching tabs away and back must show the logged-in layout.
        click(main, R.id.radio_home);
        click(main, R.id.radio_personal);
        assertEquals(View.VISIBLE, visibility(main, R.id.layout_once_login));

        // Built without an intent, so the filled fields can only come from what the earlier login
        // remembered.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DEMO_PHONE, ((TextView) again.findViewById(R.id.edit_user_name)).getText().toString());
        assertEquals(DEMO_PASSWORD, ((TextView) again.findViewById(R.id.edit_user_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_remember_password)).isChecked());
    }

    @Test
    public void registerSendsCodeCountsDownAndRegistersClosingLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textView_to_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // The register button with an empty name, then the code button with an empty phone and
        // with a seven-digit phone, each fail validation immediately.
        click(register, R.id.btn_register);
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        TextView codeButton = register.findViewById(R.id.btn_obtain_user_verifyCode);
        codeButton.performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_user_name, "1380000");
        codeButton.performClick();
        assertEquals("手机号格式错误！", ShadowToast.getTextOfLatestToast());

        // A fresh number keeps registration from colliding with a phone registered on an earlier
        // run.
        String phone = freshPhone();
        type(register, R.id.edit_user_name, phone);
        codeButton.performClick();
        toast("验证码发送成功！");
        // After the code is sent, the button is disabled and shows a 120-second countdown.
        assertFalse(codeButton.isEnabled());
        assertEquals("120秒后重新获取", codeButton.getText().toString());
        // Idling 120 seconds of looper time runs the countdown to its end, which re-enables the
        // button and restores its label.
        shadowOf(register.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(codeButton.isEnabled());
        assertEquals("点击获取验证码", codeButton.getText().toString());

        // A five-character password is set, but the empty verification code is reported first.
        type(register, R.id.edit_user_password, "12345");
        click(register, R.id.btn_register);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        // The code comes from server.smsCode for this phone; with it filled in, the next failure
        // is the password length.
        type(register, R.id.edit_user_verify_code, server.smsCode(phone));
        click(register, R.id.btn_register);
        assertEquals("密码不能小于6位数！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_user_password, "abcdef");
        ((CheckBox) register.findViewById(R.id.checkbox_user_agreement)).setChecked(false);
        // Unchecking the agreement blocks registration even with valid fields.
        click(register, R.id.btn_register);
        assertEquals("注册前需同意用户协议！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.checkbox_user_agreement)).setChecked(true);
        click(register, R.id.btn_register);
        // Success finishes both the register screen and the login screen that opened it, and
        // UserControl.user holds the new phone.
        toast("注册成功！");
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(phone, UserControl.user.getUserPhone());

        TextView agreement = register.findViewById(R.id.textView_user_agreement);
        // The agreement link is the ClickableSpan overlapping characters 7 to 11 of the agreement
        // text. Clicking it must start DetailActivity with an Html5 extra carrying the agreement
        // title.
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(7, 11, ClickableSpan.class);
        spans[0].onClick(agreement);
        Html5 page = (Html5) started(register, DetailActivity.class).getSerializableExtra("Html5");
        assertEquals("注册协议", page.getTitle());
    }
}
