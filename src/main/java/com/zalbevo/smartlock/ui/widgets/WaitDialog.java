/*
 * A platform progress dialog whose message can also come from a string resource.
 */
package com.zalbevo.smartlock.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message.
 */
public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context) {
        super(context);
    }

    /**
     * Resolves the id with the dialog's own context.
     */
    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }
}
