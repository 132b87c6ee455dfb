/*
 * An EditText that starts masked and shows an eye icon as its right compound drawable. A touch
 * released over the icon's strip toggles mShown, swaps both the transformation and the icon, and
 * puts the cursor back at the end. All other touches go to normal editing.
 */
package com.zalbevo.smartlock.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalbevo.smartlock.R;

/**
 * A password field: a tap on the eye at its right end shows the text, another hides it again.
 */
public class PasswordToggleEditText extends EditText {
    private boolean mShown = false;

    public PasswordToggleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPassword(false);
    }

    private void showPassword(boolean shown) {
        mShown = shown;
        setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        Drawable eye = getResources().getDrawable(shown ? R.drawable.password_shown : R.drawable.password_hidden);
        // setCompoundDrawables needs bounds that are already set; without them the icon would be
        // drawn at zero size.
        eye.setBounds(0, 0, eye.getIntrinsicWidth(), eye.getIntrinsicHeight());
        setCompoundDrawables(null, null, eye, null);
        // Puts the cursor after the last character again once the display method has been swapped.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the left, top, right and bottom array is the right-hand icon.
        Drawable eye = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && eye != null
                && event.getX() >= getWidth() - getPaddingRight() - eye.getBounds().width()) {
            showPassword(!mShown);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
