package com.zalbevo.smartlock;

import android.Manifest;
import android.widget.EditText;

import com.zalbevo.smartlock.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in on the login screen as its user would; true when the screen went on to the main one.
 */
public class SignIn {
    public static boolean as(String number, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowToast.reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Settle.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing();
    }
}
