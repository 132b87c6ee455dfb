/*
 * Contract for showing a WaitDialog with default, text or resource message, and hiding it.
 */
package com.zalbevo.smartlock.ui.widgets;

public interface DialogControl {
    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(String message);

    WaitDialog showWaitDialog(int messageId);

    void hideWaitDialog();
}
