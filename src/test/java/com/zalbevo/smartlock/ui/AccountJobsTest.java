/*
 * Each test starts from a Backend reset with alice in tenant T0001 and works the screens by typing
 * into fields and clicking, then reads the resulting toast, dialog, activity result or started
 * activity. toastAfterClick clears the last toast before clicking and waits until a new one shows,
 * so each assertion sees only the toast its own click caused. personalCenter opens MainActivity on
 * its fourth page, where the change-password, sign-out and version entries are clicked.
 */
package com.zalbevo.smartlock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.thread.CheckVersionThread;
import com.zalbevo.smartlock.ui.widgets.MCIViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, run as their user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Backend backend;
    /**
     * The userinfo preferences holding the access token, which sign-out must empty.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        backend = SignIn.backend("T0001");
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * If no toast appears within Settle's ten seconds the result is null, which fails the caller's
     * comparison rather than hanging.
     */
    private static String toastAfterClick(final Activity activity, int id) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Settle.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private MainActivity personalCenter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MCIViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Lets the switch to page index 3, the fourth page, settle before its views are clicked.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    @Test
    public void registerReturnsTheAccountToTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        type(register, R.id.user_name, "alice");
        type(register, R.id.password, "pw1");
        type(register, R.id.mobile, "13900000002");
        // alice already exists, so the first commit fails and the screen stays open; renamed to
        // bob, the same form succeeds.
        assertEquals("注册失败", toastAfterClick(register, R.id.commit));
        assertFalse(register.isFinishing());

        type(register, R.id.user_name, "bob");
        assertEquals("注册成功", toastAfterClick(register, R.id.commit));
        // The register screen finishes with result code 21843; handing that code and its intent to
        // the login screen fills in the new number and password, and bob can then sign in.
        assertEquals(21843, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("bob", ((EditText) login.findViewById(R.id.number)).getText().toString());
        assertEquals("pw1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertTrue(SignIn.as("bob", "pw1"));
    }

    @Test
    public void forgotPasswordSendsACodeOnceAndSetsTheNewPassword() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Each empty field gets its own toast: the number for the code button, the code for
        // commit.
        assertEquals("请输入手机号码", toastAfterClick(forgot, R.id.get_verification_code));
        assertEquals("请输入验证码", toastAfterClick(forgot, R.id.commit));
        type(forgot, R.id.mobile_for_reset, "13800000001");
        assertEquals("发送成功", toastAfterClick(forgot, R.id.get_verification_code));
        Button get = (Button) forgot.findViewById(R.id.get_verification_code);
        // After a code is sent the button is disabled and, two seconds of looper time later, shows
        // the resend countdown.
        assertFalse(get.isEnabled());
        shadowOf(forgot.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(get.getText().toString().endsWith("秒后可重发"));

        // A second screen asking again for the same number gets the try-later toast instead of a
        // success.
        ForgotPasswordActivity again = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(again, R.id.mobile_for_reset, "13800000001");
        assertEquals("请十分钟后再试", toastAfterClick(again, R.id.get_verification_code));

        // The code the backend recorded for this number; the new password is still empty, so
        // commit asks for it.
        type(forgot, R.id.verification_code, backend.smsCode("13800000001"));
        assertEquals("请输入新密码", toastAfterClick(forgot, R.id.commit));
        type(forgot, R.id.new_password_for_reset, "newpw");
        assertEquals("提交成功", toastAfterClick(forgot, R.id.commit));
        // After the reset only the new password signs in.
        assertFalse(SignIn.as("13800000001", "secret"));
        assertTrue(SignIn.as("13800000001", "newpw"));
    }

    @Test
    public void changePasswordFromThePersonalCenter() throws Exception {
        assertTrue(SignIn.as("alice", "secret"));
        MainActivity main = personalCenter();
        main.findViewById(R.id.modify_pwd).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, open).setup().get();
        // Empty old and new passwords are refused in turn; with both filled, a wrong old password
        // then fails the change itself.
        assertEquals("请输入原密码", toastAfterClick(modify, R.id.commit));
        type(modify, R.id.old_password, "wrong");
        assertEquals("请输入新密码", toastAfterClick(modify, R.id.commit));
        type(modify, R.id.new_password, "changed");
        assertEquals("修改失败", toastAfterClick(modify, R.id.commit));
        type(modify, R.id.old_password, "secret");
        EditText old = (EditText) modify.findViewById(R.id.old_password);
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        // An ACTION_UP five pixels inside the right edge of the old-password field switches it
        // from masked to plain text.
        long now = SystemClock.uptimeMillis();
        old.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, old.getWidth() - 5, 10, 0));
        assertFalse(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("修改成功", toastAfterClick(modify, R.id.commit));
        assertTrue(modify.isFinishing());
        pref.edit().clear().commit();
        assertTrue(SignIn.as("alice", "changed"));
    }

    @Test
    public void signOutClearsTheAccountAndOpensLogin() throws Exception {
        assertTrue(SignIn.as("alice", "secret"));
        MainActivity main = personalCenter();
        main.findViewById(R.id.app_exit).performClick();
        // Sign-out empties the saved token, opens LoginActivity and finishes the main screen.
        assertEquals("", pref.getString("accessToken", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Starts MainActivity and waits for the version dialog, giving null if none appears within ten
     * seconds.
     */
    private static AlertDialog dialogAfterStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionCheckOnStart() throws Exception {
        assertTrue(SignIn.as("alice", "secret"));
        // A forced version 2 gives a dialog that cannot be cancelled; an unforced one asks
        // instead.
        backend.publishVersion(2, true, "http://127.0.0.1/download/new.apk");
        AlertDialog forced = dialogAfterStart();
        assertEquals("当前版本已过旧，请更新最新版本", shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());

        // Clears the last dialog so the next wait sees only a new one.
        ShadowAlertDialog.reset();
        backend.publishVersion(2, false, "http://127.0.0.1/download/new.apk");
        AlertDialog ask = dialogAfterStart();
        assertEquals("检测到新版本，是否更新？", shadowOf(ask).getMessage().toString());
        // After the question is declined, a fresh start with the same version published must show
        // no dialog; the half-second sleep and idle give one time to appear.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionCheckFromThePersonalCenter() throws Exception {
        assertTrue(SignIn.as("alice", "secret"));
        MainActivity main = personalCenter();
        // Before any version is published the click only toasts that the app is current;
        // publishing version 3 makes the same click open the update question.
        assertEquals("当前版本已经是最新", toastAfterClick(main, R.id.app_version));

        backend.publishVersion(3, false, "http://127.0.0.1/download/new.apk");
        ShadowAlertDialog.reset();
        main.findViewById(R.id.app_version).performClick();
        Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("检测到新版本，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aVersionAnswerThatCanNotBeReadIsOneError() {
        final StringBuilder heard = new StringBuilder();
        // Calling run directly does the check on the test thread, with version name 1.0 and code
        // 1.
        CheckVersionThread check = new CheckVersionThread("1.0", 1);
        check.set(new CheckVersionThread.CheckVersionListener() {
            public void onSuccess() {
                heard.append("success ");
            }

            public void onError() {
                heard.append("error ");
            }

            public void onForceUpdate(String link, int newVersionCode) {
                heard.append("force ");
            }

            public void onAskForUpdate(String link) {
                heard.append("ask ");
            }

            public void onUpDate(String link, int newVersionCode) {
                heard.append("update ");
            }
        });
        // A 503, an empty 200 and an HTML 200 must each give exactly one onError and no other
        // callback.
        String[][] answers = {{"503", "{}"}, {"200", ""}, {"200", "<html>busy</html>"}};
        for (String[] answer : answers) {
            heard.setLength(0);
            // answerOnce covers only the next matching request, so each run meets its own answer.
            backend.answerOnce("80 GET /api/app/android/version", Integer.parseInt(answer[0]), answer[1]);
            check.run();
            assertEquals("error ", heard.toString());
        }
    }
}
