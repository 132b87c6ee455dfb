/*
 * Exercises the sign-in screen against a test backend for tenant T0002, with both storage
 * permissions granted first. signIn fills in the account and password fields, clicks sign-in and
 * waits until the screen finishes or shows a toast, so it serves both accepted and refused
 * attempts. The tests check what the userinfo preferences hold after a good sign-in, that a link
 * is passed on when a token is already stored, and the message and screen state after broken or
 * refused answers.
 */
package com.zalbevo.smartlock.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.zalbevo.smartlock.R;
import com.zalbevo.smartlock.Settle;
import com.zalbevo.smartlock.SignIn;
import com.zalbevo.smartlock.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = SignIn.backend("T0002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private LoginActivity signIn(String number, String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.number)).setText(number);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // Ends on either outcome: the screen finishing after an accepted sign-in, or a toast after
        // a refused or failed one.
        Settle.until(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void signInByMobileOpensMainAndKeepsTheAccount() throws Exception {
        // Signs in with the mobile number, not the user name; the preferences must still hold the
        // account's name, number, full name, tenant and a non-empty token.
        LoginActivity activity = signIn("13800000001", "secret");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        assertEquals("alice", pref.getString("username", ""));
        assertEquals("13800000001", pref.getString("moblie", ""));
        assertEquals("Alice Wang", pref.getString("fullname", ""));
        assertEquals("T0002", pref.getString("tenantcode", ""));
        assertNotEquals("", pref.getString("accessToken", ""));
        // the password is not kept on the phone, in any form
        assertFalse(pref.contains("mciapp"));
        assertFalse(pref.getAll().containsValue("secret"));
    }

    @Test
    public void aLinkOpenedWhileSignedInGoesOnToMain() {
        // A stored token counts as signed in, so the sign-in screen goes on at once and passes the
        // link unchanged as the data of the activity it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("accessToken", "token").commit();
        Uri link = Uri.parse("zalbevo://smartlock?refer=AB12CD34");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void brokenAnswersEndTheWaitWithAMessage() throws Exception {
        // Each entry is the request key, the status and the body answered once: a 200 with an
        // empty JSON object for the token, then a 500 with no body for the users request.
        String[][] answers = {{"9700 GET /api/accesstoken", "200", "{}"}, {"9700 GET /api/users", "500", null}};
        for (String[] answer : answers) {
            ShadowToast.reset();
            backend.answerOnce(answer[0], Integer.parseInt(answer[1]), answer[2]);
            LoginActivity activity = signIn("alice", "secret");
            assertEquals("请重试", ShadowToast.getTextOfLatestToast());
            // The wait dialog must be closed and the screen left open for another try.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void refusedSignInsShowWhyAndStay() throws Exception {
        // Empty account, empty password, wrong password and an unknown user each get their own
        // message, and the screen stays open.
        String[][] cases = {{"", "secret", "请输入账号"}, {"alice", "", "请输入密码"},
                {"alice", "wrong", "密码错误"}, {"bob", "secret", "账号不存在"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            LoginActivity activity = signIn(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }
}
