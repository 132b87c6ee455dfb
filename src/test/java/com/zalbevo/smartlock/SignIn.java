package com.zalbevo.smartlock;

import android.Manifest;
import android.widget.EditText;

import com.zalbevo.smartlock.api.RemoteWebApi;
import com.zalbevo.smartlock.standin.Backend;
import com.zalbevo.smartlock.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * An account on the backend stand-in, and signing in on the login screen as its user would.
 */
public class SignIn {
    /**
     * The backend stand-in, emptied, with the account alice (13800000001, password "secret") in
     * the tenant, and the app pointed at it.
     */
    public static Backend backend(String tenant) throws IOException {
        // %s takes a port such as ":21664", so every API call goes to this machine.
        RemoteWebApi.setApiUrl("http://127.0.0.1%s");
        Backend backend = Backend.start();
        // Emptied so accounts, records and answers from earlier tests don't carry over.
        backend.reset();
        backend.addUser("alice", "13800000001", "secret", "Alice Wang", tenant);
        return backend;
    }

    /**
     * True when the login screen went on to the main one.
     */
    public static boolean as(String number, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so a toast left from an earlier step can't end the wait early.
        ShadowToast.reset();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Either outcome ends the wait: success finishes the screen, failure shows a toast.
        Settle.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing();
    }
}
